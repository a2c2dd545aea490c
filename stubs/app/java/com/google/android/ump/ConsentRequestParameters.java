// Stand-in for the User Messaging Platform's request parameters and their builder.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    /** Builder: {@code new ConsentRequestParameters.Builder().build()}. */
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
