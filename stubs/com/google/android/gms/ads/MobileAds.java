// Stand-in for Google Mobile Ads (play-services-ads) MobileAds: initialises nothing, loads and sends nothing.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Calls the listener back at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() { });
    }

    public static void setAppVolume(float volume) { }

    public static void setAppMuted(boolean muted) { }
}
