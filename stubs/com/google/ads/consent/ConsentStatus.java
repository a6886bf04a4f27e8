// Stand-in for the Google Consent SDK ConsentStatus; sends nothing.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
