package app.rating;

import info.syviren.weatheralarms.R;

// Drawable resource ids used by the rating dialog
public abstract class RatingResourceIds {

    /**
     * Values are fixed at class load; resource ids must match the packaged resources or the
     * lookups fail.
     */
    public static final int backgroundRes;
    public static final int iconRes;

    static {
        backgroundRes = R.drawable.rating_background;
        iconRes = R.drawable.rating_icon;
    }
}
