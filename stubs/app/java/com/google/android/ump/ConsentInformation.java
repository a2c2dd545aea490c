// Stand-in for the User Messaging Platform's consent information: no server is asked; the update
// always succeeds, and ads may be requested once the form step
// (UserMessagingPlatform.loadAndShowConsentFormIfRequired) has given consent.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    /** Called when the consent information was updated. */
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Called when updating the consent information failed. */
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** Shared by every instance; set by UserMessagingPlatform when the form step completes. */
    static volatile boolean consentGiven;

    ConsentInformation() {
    }

    /** May ads be requested: true once consent was given. */
    public boolean canRequestAds() {
        return consentGiven;
    }

    /** Updates the consent information; the stand-in has nothing to fetch, so it succeeds. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }
}
