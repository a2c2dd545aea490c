// Stand-in for the consent SDK's consent information (c2.c_2): no server is asked; the update
// always succeeds, and ads may be requested once the form step (f_2.b) has given consent.
package c2;

import android.app.Activity;

public class c_2 {
    /** Called when the consent information was updated. */
    public interface UpdateSuccessListener {
        void onUpdateSuccess();
    }

    /** Called when updating the consent information failed. */
    public interface UpdateFailureListener {
        void onUpdateFailure(e_2 formError);
    }

    /** Shared by every instance; set by f_2.b when the form step completes. */
    static volatile boolean consentGiven;

    c_2() {
    }

    /** May ads be requested: true once consent was given. */
    public boolean a() {
        return consentGiven;
    }

    /** Updates the consent information; the stand-in has nothing to fetch, so it succeeds. */
    public void b(Activity activity, d_2 params, UpdateSuccessListener onSuccess,
                  UpdateFailureListener onFailure) {
        onSuccess.onUpdateSuccess();
    }
}
