package app.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.fragment.app.e_2;
import androidx.fragment.app.n_2;

public class RatingDialogFragment extends e_2 {

    private final Context context;
    private int minRating;

    private final String prefsName = "rating_preferences";
    private final String shownKey = "keyHasBeenShown";
    private final String firstTimeKey = "keyTimeFirst";
    private final String executionsKey = "keyNumberExecutions";

    public RatingDialogFragment(Context context) {
        this.context = context;
    }

    /**
     * Returns at least one star even for a rating of zero or below; a rating of 4 gives four
     * stars.
     */
    private String buildStars(int rating) {
        StringBuilder stars = new StringBuilder("\u2605");
        for (int index = 1; index < rating; index++) {
            stars.append("\u2605");
        }
        return stars.toString();
    }

    /**
     * Clears the dialog before opening the mail chooser; the rating is truncated to a whole number
     * of stars.
     */
    private void onRateSubmitted(RatingBar ratingBar, DialogInterface dialog, int which) {
        L1();
        sendFeedbackEmail((int) ratingBar.getRating());
    }

    private void onRateLater(DialogInterface dialog, int which) {
        L1();
    }

    /**
     * Shown when the rating is below the threshold, offering feedback by mail instead of the
     * store.
     */
    private void showRatingPrompt(RatingBar ratingBar) {
        androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(context);
        builder.e(RatingResourceIds.messageRes);
        builder.l(RatingStrings.title);
        builder.g(U(RatingStrings.message));
        builder.j(RatingStrings.positiveLabel, (dialog, which) -> onRateSubmitted(ratingBar, dialog, which));
        builder.h(RatingStrings.negativeLabel, (dialog, which) -> onRateLater(dialog, which));
        androidx.appcompat.app.b_2 alertDialog = builder.a();
        // Button colours are set after show because the buttons are only available once the dialog
        // exists.
        alertDialog.show();
        alertDialog.m(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        alertDialog.m(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /**
     * Low ratings show the feedback panel and, after a 3000 ms delay, the feedback prompt; ratings
     * at or above minRating go to the store.
     */
    private void onRateClicked(LinearLayout layout, RatingBar ratingBar, View view) {
        layout.setVisibility(View.VISIBLE);
        if (ratingBar.getRating() < minRating) {
            layout.postDelayed(() -> showRatingPrompt(ratingBar), 3000);
        } else {
            L1();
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

    /**
     * Marks the prompt as shown so checkAndShow never opens it again.
     */
    private void onDismissForever(View v) {
        L1();
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(shownKey, true);
        editor.apply();
    }

    /**
     * Restarts the count: executions back to 1 and the first-use time to now, so both thresholds
     * must be met again.
     */
    private void onResetCounters(View v) {
        L1();
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(shownKey, false);
        editor.putInt(executionsKey, 1);
        editor.putLong(firstTimeKey, System.currentTimeMillis());
        editor.apply();
    }

    private void sendFeedbackEmail(int rating) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{U(RatingStrings.feedbackEmail)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, U(RatingStrings.title) + ": " + buildStars(rating));
        context.startActivity(Intent.createChooser(emailIntent, U(RatingStrings.feedbackChooserTitle)));
    }

    /**
     * The first call only records the starting state and never shows the dialog. Later calls add
     * one execution and show it once both the execution count and the elapsed whole days reach the
     * limits; for example, with days 2 and executions 2 it appears on the second run at least two
     * days after the first.
     */
    public void checkAndShow(n_2 fragmentManager, int days, int executions, int rating) {
        minRating = rating;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(shownKey)) {
            editor.putBoolean(shownKey, false);
            editor.putInt(executionsKey, 1);
            editor.putLong(firstTimeKey, System.currentTimeMillis());
            editor.apply();
            return;
        }
        if (!prefs.getBoolean(shownKey, false)) {
            int count = prefs.getInt(executionsKey, 0) + 1;
            editor.putInt(executionsKey, count);
            long firstTime = prefs.getLong(firstTimeKey, 0);
            boolean executionMet = count >= executions;
            // 86400000 ms is one day; partial days are dropped by integer division.
            int elapsedDays = (int) ((System.currentTimeMillis() - firstTime) / 86400000);
            if (executionMet && elapsedDays >= days) {
                // Set before showing so the prompt is not shown again on later runs.
                editor.putBoolean(shownKey, true);
                X1(fragmentManager, "rating_stars_dialog");
            }
        }
        editor.apply();
    }

    /**
     * The dialog cannot be cancelled by touching outside or by back; it closes only through its
     * buttons.
     */
    @Override
    public View t0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(RatingLayoutIds.layoutRes, container, false);
        N1().getWindow().setBackgroundDrawableResource(RatingResourceIds.backgroundRes);
        N1().setTitle(RatingStrings.dialogTitle);
        N1().setCanceledOnTouchOutside(false);
        N1().setCancelable(false);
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
