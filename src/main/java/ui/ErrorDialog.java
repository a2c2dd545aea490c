/*
 * Uses the two-button ChoiceDialog so that its first button opens the system location settings
 * screen, while its second button only closes the dialog.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class ErrorDialog extends ChoiceDialog {
    public ErrorDialog(Context context, int messageId, int imageId) {
        super(context, messageId, imageId);
    }

    @Override
    public void onFirstAction() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getContext().startActivity(intent);
    }

    @Override
    public void onSecondAction() {

    }

}
