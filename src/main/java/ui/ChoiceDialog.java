/*
 * Shows a modal, untitled dialog with an image, a message and two buttons, and leaves what each
 * button does to subclasses through onFirstAction and onSecondAction. The constructor builds and
 * shows the dialog itself, so creating an instance is enough to display it. After either callback
 * runs, the dialog dismisses.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import info.syviren.weatheralarms.R;

public abstract class ChoiceDialog extends Dialog {

    public abstract void onFirstAction();

    public abstract void onSecondAction();

    public ChoiceDialog(Context context, int messageId, int imageId) {
        super(context);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the current window attributes, so only the width, height and dim amount change.
        layoutParams.copyFrom(getWindow().getAttributes());

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;

        // The window is already showing when its size, dim flag and content are applied below.
        show();
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setContentView(R.layout.type_one_icon_choice_dialog_layout);
        // The back key cannot cancel it, so a button press is the way to close it.
        setCancelable(false);

        ImageView imageView = findViewById(R.id.ivType);
        // imageId is applied as the view's background, not as its image source.
        imageView.setBackgroundResource(imageId);

        TextView message = findViewById(R.id.tvMessage);
        message.setText(messageId);

        View continueButton = findViewById(R.id.btnContinue);
        View cancelButton = findViewById(R.id.btnOpenSettings);

        // Each handler runs the subclass action first and then dismisses.
        continueButton.setOnClickListener(this::onFirstButtonClicked);
        cancelButton.setOnClickListener(this::onSecondButtonClicked);
    }

    private void onFirstButtonClicked(View view) {
        onFirstAction();
        dismiss();
    }

    private void onSecondButtonClicked(View view) {
        onSecondAction();
        dismiss();
    }

}
