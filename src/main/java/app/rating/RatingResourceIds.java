package app.rating;

// Drawable resource ids used by the rating dialog
public abstract class RatingResourceIds {

    /**
     * Values are fixed at class load; resource ids must match the packaged resources or the
     * lookups fail.
     */
    public static final int backgroundRes;
    public static final int messageRes;

    static {
        backgroundRes = 2131165512;
        messageRes = 2131165513;
    }
}
