// Stand-in for Google Mobile Ads (play-services-ads) InitializationStatus: a parameter type only; loads and sends nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
