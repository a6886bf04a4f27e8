// Stand-in for the ad SDK's DecoderSession (com.elvovia.ad), which is not served anywhere:
// only the members VideoDecoderStarter uses.
package com.elvovia.ad.internal.movie.partialcache.video;

import android.media.MediaFormat;
import android.os.HandlerThread;

import com.elvovia.ad.internal.movie.partialcache.mediacodec.MediaCodecDecoder;

public class DecoderSession {

    public interface DecoderCallback {
    }

    public enum State {
        INIT,
        FIRST_FRAME_RENDERING
    }

    public State state = State.INIT;

    public final MediaFormat format;

    public final DecoderCallback callback;

    public final HandlerThread decoderThread;

    public MediaCodecDecoder decoder;

    public long startPosition;

    public DecoderSession(MediaFormat format, DecoderCallback callback, HandlerThread decoderThread) {
        this.format = format;
        this.callback = callback;
        this.decoderThread = decoderThread;
    }

    public void release() {
        if (decoder != null) {
            decoder.codec.release();
        }
        decoderThread.quit();
    }
}
