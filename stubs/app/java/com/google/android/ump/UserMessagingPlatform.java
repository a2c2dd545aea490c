// Stand-in for the User Messaging Platform's entry point: hands out the consent information and
// "shows the form if needed" - no form is shown; the step completes without error and gives consent.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context ctx) {
        return new ConsentInformation();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation.consentGiven = true;
        listener.onConsentFormDismissed(null);
    }
}
