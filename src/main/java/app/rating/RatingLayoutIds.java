package app.rating;

// Layout resource id of the rating dialog
public abstract class RatingLayoutIds {

    /**
     * Must match the packaged layout resource, or inflating the dialog fails.
     */
    public static final int layoutRes;

    static {
        layoutRes = 2131427472;
    }
}
