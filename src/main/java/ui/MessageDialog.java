/*
 * Shows a non-cancelable message dialog whose only button dismisses it.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import info.syviren.weatheralarms.R;

public class MessageDialog extends Dialog {
    public MessageDialog(final Context context, int messageId) {
        super(context);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.type_one_choice_dialog_layout);
        // With FEATURE_NO_TITLE requested, this title has no title bar to appear in.
        setTitle(R.string.alarms_activity_title_string);
        setCancelable(false);

        View closeButton = findViewById(R.id.btnClose);
        TextView message = findViewById(R.id.tvMessage);

        // messageId must be a string resource id.
        message.setText(messageId);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

}
