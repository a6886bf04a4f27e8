// Stand-in for Google Mobile Ads (play-services-ads) OnInitializationCompleteListener; loads and sends nothing.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
