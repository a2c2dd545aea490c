// Stand-in for the consent SDK's entry point (c2.f_2): hands out the consent information and
// "shows the form if needed" - no form is shown; the step completes without error and gives consent.
package c2;

import android.app.Activity;
import android.content.Context;

public class f_2 {
    /** Called when the consent form step is over; formError is null on success. */
    public interface FormDismissedListener {
        void onFormDismissed(e_2 formError);
    }

    private f_2() {
    }

    public static c_2 a(Context ctx) {
        return new c_2();
    }

    public static void b(Activity activity, FormDismissedListener listener) {
        c_2.consentGiven = true;
        listener.onFormDismissed(null);
    }
}
