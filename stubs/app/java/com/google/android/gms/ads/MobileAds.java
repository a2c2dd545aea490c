// Stand-in for the Google Mobile Ads SDK entry point: initialises nothing, shows no ad, and
// reports an initialization status with no adapters to the listener.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.Collections;

import R0.b_2;

public class MobileAds {
    /** Called once initialization is complete. */
    public interface InitializationListener {
        void onInitializationComplete(b_2 status);
    }

    private MobileAds() {
    }

    public static void a(Context ctx, InitializationListener listener) {
        listener.onInitializationComplete(new b_2(Collections.<String, Boolean>emptyMap()));
    }
}
