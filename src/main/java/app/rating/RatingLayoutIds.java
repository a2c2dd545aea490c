package app.rating;

import info.syviren.weatheralarms.R;

// Layout resource id of the rating dialog
public abstract class RatingLayoutIds {

    /**
     * Must match the packaged layout resource, or inflating the dialog fails.
     */
    public static final int layoutRes;

    static {
        layoutRes = R.layout.rating_dialog;
    }
}
