/*
 * Builds a non-cancelable progress dialog with a bordered background, an icon, the app's title
 * string and a message looked up by resource id. The caller still has to show it.
 */
package ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

import info.syviren.weatheralarms.R;

public class ProgressDialogHelper extends ProgressDialog {

    public ProgressDialogHelper(Context context, int messageId) {
        super(context);
        String title = getContext().getString(R.string.toolbar_title_string);
        // An invalid messageId throws here, before the window is configured.
        String message = getContext().getString(messageId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.progress_dialog_border);
        setIcon(R.drawable.toolbar_logo);
        setTitle(title);
        setMessage(message);
        setCancelable(false);
    }
}
