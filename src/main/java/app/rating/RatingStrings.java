/*
 * Holds the string resource ids that the rating dialog uses. They are copied from R into final
 * fields when the class is first loaded.
 */
package app.rating;

import info.syviren.weatheralarms.R;

// String resource ids used by the rating dialog
public abstract class RatingStrings {

    public static final int title;
    public static final int message;
    public static final int positiveLabel;
    public static final int negativeLabel;
    public static final int feedbackEmail;
    public static final int feedbackChooserTitle;
    public static final int dialogTitle;

    static {
        // The static block runs during class initialisation, so every field is set before any of
        // them can be read.
        title = R.string.rating_title;
        message = R.string.rating_message;
        positiveLabel = R.string.rating_positive;
        negativeLabel = R.string.rating_negative;
        feedbackEmail = R.string.rating_feedback_email;
        feedbackChooserTitle = R.string.rating_feedback_chooser;
        dialogTitle = R.string.rating_dialog_title;
    }
}
