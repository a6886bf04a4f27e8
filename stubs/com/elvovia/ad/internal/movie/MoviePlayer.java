// Stand-in for the ad SDK's MoviePlayer (com.elvovia.ad), which is not served anywhere:
// only the members VideoDecoderStarter and PlayerTask use. It plays nothing.
package com.elvovia.ad.internal.movie;

import android.os.Handler;

import com.elvovia.ad.internal.ErrorDetail;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoderStarter;

public class MoviePlayer implements VideoDecoderStarter.DecoderListener {

    public final Handler handler;

    public MoviePlayer(Handler handler) {
        this.handler = handler;
    }

    public void onError(ErrorDetail error) {
    }
}
