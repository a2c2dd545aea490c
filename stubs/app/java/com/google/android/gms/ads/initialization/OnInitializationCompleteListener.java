// Stand-in for the Mobile Ads initialization listener: called once initialization is complete.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
