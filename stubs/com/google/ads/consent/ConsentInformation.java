// Stand-in for the Google Consent SDK ConsentInformation: asks and sends nothing; the status stays unknown and the
// location is taken as in the EEA or unknown, so ads stay non-personalised.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public ConsentStatus getConsentStatus() { return consentStatus; }

    public boolean isRequestLocationInEeaOrUnknown() { return true; }

    /** Forgets the stored status: back to unknown. */
    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
    }
}
