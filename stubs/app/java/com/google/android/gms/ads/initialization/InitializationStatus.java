// Stand-in for the Mobile Ads initialization status: handed to the listener, read by no caller.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
