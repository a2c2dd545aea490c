/*
 * Shows a star-rating dialog once the app has been launched often enough and long enough, then
 * sends the answer either to the store listing or to a feedback email. checkAndShow keeps a launch
 * count, the first-launch time and a shown flag in a private preferences file. It must run before
 * the dialog's buttons are used, because it sets the minimum rating that onRateClicked compares
 * against. The dialog's three buttons close it for good, restart the counting, or submit the
 * rating. A low rating opens a second prompt after a delay, and that prompt's positive button
 * sends the email.
 */
package app.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class RatingDialogFragment extends DialogFragment {

    /**
     * Used for preferences, intents and the follow-up prompt; it comes from the constructor, not
     * from the fragment's host.
     */
    private final Context context;
    /**
     * Ratings strictly below this count as low; checkAndShow sets it.
     */
    private int minRating;

    private final String prefsName = "rating_preferences";
    private final String shownKey = "keyHasBeenShown";
    private final String firstTimeKey = "keyTimeFirst";
    private final String executionsKey = "keyNumberExecutions";

    public RatingDialogFragment(Context context) {
        this.context = context;
    }

    /**
     * Returns one star per rating point but never fewer than one: rating 3 gives three stars,
     * while 0 or 1 both give a single star, because the builder starts with one and the loop adds
     * only rating minus one more.
     */
    private String buildStars(int rating) {
        StringBuilder stars = new StringBuilder("\u2605");
        for (int index = 1; index < rating; index++) {
            stars.append("\u2605");
        }
        return stars.toString();
    }

    private void onRateSubmitted(RatingBar ratingBar, DialogInterface dialog, int which) {
        dismiss();
        // The rating bar's float value is truncated, so 3.5 stars is reported as 3.
        sendFeedbackEmail((int) ratingBar.getRating());
    }

    private void onRateLater(DialogInterface dialog, int which) {
        dismiss();
    }

    /**
     * Built with the fragment's context, so it is a separate dialog stacked over the rating
     * dialog, which stays open until either prompt button dismisses it.
     */
    private void showRatingPrompt(RatingBar ratingBar) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(RatingResourceIds.iconRes);
        builder.setTitle(RatingStrings.title);
        builder.setMessage(getString(RatingStrings.message));
        builder.setPositiveButton(RatingStrings.positiveLabel, (dialog, which) -> onRateSubmitted(ratingBar, dialog, which));
        builder.setNegativeButton(RatingStrings.negativeLabel, (dialog, which) -> onRateLater(dialog, which));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Colors are set after show(), because an AlertDialog creates its buttons only once it is
        // shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    private void onRateClicked(LinearLayout layout, RatingBar ratingBar, View view) {
        layout.setVisibility(View.VISIBLE);
        // Example with minRating 5: 4 stars reveals the feedback layout and opens the prompt 3000
        // ms later, while 5 stars closes the dialog and opens the store page; the layout is made
        // visible in both cases.
        if (ratingBar.getRating() < minRating) {
            layout.postDelayed(() -> showRatingPrompt(ratingBar), 3000);
        } else {
            dismiss();
            String packageName = context.getPackageName();
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    private void onDismissForever(View v) {
        dismiss();
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // With the flag true, checkAndShow stops counting launches and never shows the dialog
        // again until onResetCounters clears it.
        editor.putBoolean(shownKey, true);
        editor.apply();
    }

    private void onResetCounters(View v) {
        dismiss();
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Writes the same values checkAndShow writes on the first run, so counting of launches and
        // days starts over from now.
        editor.putBoolean(shownKey, false);
        editor.putInt(executionsKey, 1);
        editor.putLong(firstTimeKey, System.currentTimeMillis());
        editor.apply();
    }

    private void sendFeedbackEmail(int rating) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL takes an array of addresses, here holding one; the subject is the title
        // string, a colon and the stars, e.g. three stars for rating 3.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(RatingStrings.feedbackEmail)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(RatingStrings.title) + ": " + buildStars(rating));
        context.startActivity(Intent.createChooser(emailIntent, getString(RatingStrings.feedbackChooserTitle)));
    }

    public void checkAndShow(FragmentManager fragmentManager, int days, int executions, int rating) {
        minRating = rating;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The first call only seeds the counters and returns, so the dialog can never appear on
        // the very first launch.
        if (!prefs.contains(shownKey)) {
            editor.putBoolean(shownKey, false);
            editor.putInt(executionsKey, 1);
            editor.putLong(firstTimeKey, System.currentTimeMillis());
            editor.apply();
            return;
        }
        if (!prefs.getBoolean(shownKey, false)) {
            // Each later call made while the dialog has not yet been shown counts as a launch.
            // Example with days 2 and executions 2: the second launch makes count 2, but the
            // dialog still waits until 2 whole days have passed since the first launch, since
            // after 47 hours elapsedDays is 1.
            int count = prefs.getInt(executionsKey, 0) + 1;
            editor.putInt(executionsKey, count);
            long firstTime = prefs.getLong(firstTimeKey, 0);
            boolean executionMet = count >= executions;
            // Partial days are dropped by integer division.
            int elapsedDays = (int) ((System.currentTimeMillis() - firstTime) / DateUtils.DAY_IN_MILLIS);
            if (executionMet && elapsedDays >= days) {
                // The flag is stored before showing, so the dialog is offered once even if it is
                // never answered.
                editor.putBoolean(shownKey, true);
                show(fragmentManager, "rating_stars_dialog");
            }
        }
        // Also commits the raised count while the thresholds are not yet met.
        editor.apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(RatingLayoutIds.layoutRes, container, false);
        requireDialog().getWindow().setBackgroundDrawableResource(RatingResourceIds.backgroundRes);
        requireDialog().setTitle(RatingStrings.dialogTitle);
        // Neither back nor an outside tap closes the dialog, so only its buttons end it.
        requireDialog().setCanceledOnTouchOutside(false);
        requireDialog().setCancelable(false);
        Button rateButton = root.findViewById(RatingViewIds.rateButton);
        Button dismissButton = root.findViewById(RatingViewIds.dismissButton);
        Button resetButton = root.findViewById(RatingViewIds.resetButton);
        LinearLayout feedbackLayout = root.findViewById(RatingViewIds.feedbackLayout);
        RatingBar ratingBar = root.findViewById(RatingViewIds.ratingBar);
        rateButton.setOnClickListener(v -> onRateClicked(feedbackLayout, ratingBar, v));
        dismissButton.setOnClickListener(v -> onDismissForever(v));
        resetButton.setOnClickListener(v -> onResetCounters(v));
        return root;
    }
}
