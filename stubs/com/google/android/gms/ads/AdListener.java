// Stand-in for Google Mobile Ads (play-services-ads) AdListener: ads load nothing here, so these are never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }

    public void onAdFailedToLoad(LoadAdError adError) { }
}
