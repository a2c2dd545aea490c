/*
 * Keeps the view ids of the rating dialog's layout as final fields, set from R in a static block
 * when the class is first initialised.
 */
package app.rating;

import info.syviren.weatheralarms.R;

// View ids in the rating dialog's layout
public abstract class RatingViewIds {

    public static final int rateButton;
    public static final int dismissButton;
    public static final int resetButton;
    public static final int feedbackLayout;
    public static final int ratingBar;

    static {
        rateButton = R.id.rating_rate_button;
        dismissButton = R.id.rating_dismiss_button;
        resetButton = R.id.rating_reset_button;
        feedbackLayout = R.id.rating_feedback_layout;
        ratingBar = R.id.rating_bar;
    }
}
