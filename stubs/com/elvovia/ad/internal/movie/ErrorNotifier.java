// Stand-in for the ad SDK's ErrorNotifier (com.elvovia.ad), which is not served anywhere:
// only the members VideoDecoderStarter and PlayerTask use.
package com.elvovia.ad.internal.movie;

import com.elvovia.ad.internal.ErrorDetail;

public class ErrorNotifier {

    public final MoviePlayer player;

    public final ErrorDetail error;

    public ErrorNotifier(MoviePlayer player, ErrorDetail error) {
        this.player = player;
        this.error = error;
    }
}
