/*
 * Walks the user through a six-screen introduction, steps 0 to 5, in a non-cancelable dialog near
 * the bottom of the screen that lets touches reach what lies behind it. Next and Previous change
 * the step and call updateStep. updateStep fades the message out and back in with new text,
 * toggles the buttons and the checkbox, and calls MainActivity's tab selectors. At step 5, Next is
 * relabelled and rewired to onConfirmClicked, which stores the checkbox choice and dismisses the
 * dialog.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import info.syviren.weatheralarms.MainActivity;
import info.syviren.weatheralarms.R;
import app.prefs.Prefs;

public class WelcomeDialog extends Dialog {

    /**
     * Index of the screen shown, 0 to 5. updateStep acts on it, and only the Next and Previous
     * handlers change it.
     */
    private int step = 0;

    private Button nextButton;
    private Button previousButton;
    private TextView messageView;
    private CheckBox dontShowCheckBox;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    public WelcomeDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome_layout);
        setTitle(R.string.alarms_activity_title_string);
        setCancelable(false);

        // NOT_TOUCH_MODAL lets touches outside the dialog pass to the windows behind it, and
        // WATCH_OUTSIDE_TOUCH still reports those touches to this dialog.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        getWindow().setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // With gravity BOTTOM, y is an offset up from the bottom edge, here 30 pixels.
        layoutParams.y = 30;
        layoutParams.dimAmount = 0.1f;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The edited attribute object only takes effect once it is passed back here.
        getWindow().setAttributes(layoutParams);

        nextButton = findViewById(R.id.btnNext);
        previousButton = findViewById(R.id.btnPrevious);
        messageView = findViewById(R.id.tvMessage);
        dontShowCheckBox = findViewById(R.id.cbDontShowAgain);

        // Both fades last 600 ms, so a message change takes about 1.2 seconds: fade out, swap the
        // text, fade in.
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(600);
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(600);

        // Runs before the listeners are attached, so the dialog opens on step 0 with Previous
        // hidden.
        updateStep();

        nextButton.setOnClickListener(this::onNextClicked);
        previousButton.setOnClickListener(this::onPreviousClicked);
    }

    /**
     * Static accessors that take the dialog, used by the animation listener in animateMessage.
     */
    static Animation getFadeInAnimation(WelcomeDialog welcomeDialog) {
        return welcomeDialog.fadeInAnimation;
    }

    static TextView getMessageView(WelcomeDialog welcomeDialog) {
        return welcomeDialog.messageView;
    }

    /**
     * Step 0 hides Previous and step 1 shows it again. Step 4 hides the checkbox and relabels Next
     * as finish, which step 3 undoes; step 5 shows the checkbox and hides Previous.
     */
    private void updateStep() {
        switch (step) {
            case 0:
                animateMessage(fadeOutAnimation, R.string.welcome_dialog_message_one_string);
                previousButton.setVisibility(View.GONE);
                MainActivity.selectFirstTab();
                break;
            case 1:
                animateMessage(fadeOutAnimation, R.string.welcome_dialog_message_two_string);
                previousButton.setVisibility(View.VISIBLE);
                MainActivity.selectFirstTab();
                break;
            case 2:
                // Only the text and tab change here, so Previous and the checkbox keep the state
                // left by step 1 or step 3.
                animateMessage(fadeOutAnimation, R.string.welcome_dialog_message_three_string);
                MainActivity.selectFirstTab();
                break;
            case 3:
                // Back from step 4, the checkbox and Next's own label return.
                dontShowCheckBox.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.next);
                animateMessage(fadeOutAnimation, R.string.welcome_dialog_message_four_string);
                MainActivity.selectTabOne();
                break;
            case 4:
                dontShowCheckBox.setVisibility(View.GONE);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.welcome_dialog_finish_string);
                animateMessage(fadeOutAnimation, R.string.welcome_dialog_message_five_string);
                MainActivity.selectTabTwo();
                break;
            case 5:
                dontShowCheckBox.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.GONE);
                nextButton.setText(R.string.ok_string);
                animateMessage(fadeOutAnimation, R.string.welcome_dialog_message_six_string);
                // After this rebinding, Next no longer reaches onNextClicked, and with Previous
                // hidden this screen can only end through onConfirmClicked.
                nextButton.setOnClickListener(this::onConfirmClicked);
                MainActivity.selectTabTwo();
                break;
        }
    }

    private void animateMessage(Animation outAnimation, int messageResId) {
        // Each call replaces the shared fade-out's listener, so the text applied when the fade
        // ends is the one from the latest call.
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The text changes only once the fade-out ends, so the old message disappears
                // before the new one fades in.
                getMessageView(WelcomeDialog.this).setText(messageResId);
                getMessageView(WelcomeDialog.this).startAnimation(getFadeInAnimation(WelcomeDialog.this));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        messageView.startAnimation(outAnimation);
    }

    private void onConfirmClicked(View v) {
        // A ticked checkbox stores false, so the intro is not shown again; an unticked one stores
        // true.
        Prefs.setShowIntro(getContext(), !dontShowCheckBox.isChecked());
        dismiss();
    }

    private void onNextClicked(View v) {
        // Next is rebound at step 5, so this runs only from steps 0 to 4, and step never goes past
        // 5.
        if (step < 6) step++;
        updateStep();
    }

    private void onPreviousClicked(View v) {
        // Previous is hidden at steps 0 and 5, so this runs from steps 1 to 4. The guard also
        // keeps step from going negative.
        if (step > 0) step--;
        updateStep();
    }

}
