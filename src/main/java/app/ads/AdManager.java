package app.ads;

import android.content.Context;

/**
 * The ads of the free version, created once the ad service has initialised. The ad service is a
 * stand-in here (stubs/app), so no ad is loaded or shown.
 */
public class AdManager {

    /**
     * Nothing is kept from the context, so constructing this has no effect.
     */
    public AdManager(Context context) {
    }
}
