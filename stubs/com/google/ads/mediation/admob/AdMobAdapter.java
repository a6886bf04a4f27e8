// Stand-in for the Google Mobile Ads AdMob adapter: only its class literal is used; loads and sends nothing.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
