package parcelable;

/**
 * Empty marker type. It only marks a constructor, so callers pass null for it.
 */
public final class ConstructorMarker {
    /**
     * This constructor is private and not called here, so null is the only value callers can pass.
     */
    private ConstructorMarker() {
    }
}
