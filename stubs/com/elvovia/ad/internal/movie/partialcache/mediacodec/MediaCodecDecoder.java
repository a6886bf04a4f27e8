// Stand-in for the ad SDK's MediaCodecDecoder (com.elvovia.ad), which is not served anywhere:
// only the members VideoDecoderStarter uses.
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import com.elvovia.ad.internal.movie.partialcache.video.DecoderSession;

public class MediaCodecDecoder {

    public final MediaCodec codec;

    public final DecoderSession session;

    public final Looper looper;

    public MediaCodecDecoder(MediaCodec codec, DecoderSession session, Looper looper) {
        this.codec = codec;
        this.session = session;
        this.looper = looper;
    }

    public void start(MediaFormat format, Surface surface) {
        codec.configure(format, surface, null, 0);
        codec.start();
    }
}
