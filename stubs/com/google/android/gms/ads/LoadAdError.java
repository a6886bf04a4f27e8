// Stand-in for Google Mobile Ads (play-services-ads) LoadAdError: a parameter type only; loads and sends nothing.
package com.google.android.gms.ads;

public class LoadAdError {
}
