// Stand-in for the User Messaging Platform's consent form: only its dismissal callback is used.
package com.google.android.ump;

public interface ConsentForm {
    /** Called when the consent form step is over; formError is null on success. */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
