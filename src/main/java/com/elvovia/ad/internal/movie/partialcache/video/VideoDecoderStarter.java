/*
 * Starts video decoding for a partial-cache player and releases it again, with the session held by
 * the player. startDecoding first puts consumed samples back in front of the pending ones, then
 * builds the codec only while the session is in INIT. If creating the codec fails, an error is
 * posted to the player's handler instead of being thrown.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorDetail;
import com.elvovia.ad.internal.movie.ErrorNotifier;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.PlayerTask;
import com.elvovia.ad.internal.movie.partialcache.PartialCachePlayer;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.MediaCodecDecoder;

public class VideoDecoderStarter implements DecoderSession.DecoderCallback {

    public interface DecoderListener {
    }

    public final Handler handler;

    public final DecoderListener listener;

    public final PartialCachePlayer partialCache;

    public VideoDecoderStarter(Looper looper, PartialCachePlayer cache, DecoderListener listener) {
        this.handler = new Handler(looper);
        this.partialCache = cache;
        this.listener = listener;
    }

    public void startDecoding(PartialCachePlayer cachePlayer, Surface surface) {
        SampleQueue queue = cachePlayer.sampleQueue;
        // Put consumed samples back at the front of the pending queue
        while (!queue.consumed.isEmpty()) {
            // Taking from the tail and adding at the head keeps the order: consumed [a,b,c]
            // becomes a,b,c ahead of the older pending samples.
            queue.pending.addFirst(queue.consumed.pollLast());
        }
        DecoderSession session = cachePlayer.videoDecoderSession;
        long startPosition = cachePlayer.startPosition;
        if (session.state == DecoderSession.State.INIT) {
            // The state changes before the codec is created, so a second call does nothing even
            // when creation fails; a failed session is not retried here.
            session.state = DecoderSession.State.FIRST_FRAME_RENDERING;
            MediaCodec codec;
            try {
                codec = MediaCodec.createDecoderByType(session.format.getString(MediaFormat.KEY_MIME));
            } catch (Exception e) {
                DecoderSession.DecoderCallback callback = session.callback;
                ErrorDetail error = new ErrorDetail(ErrorCode.VIDEO_PLAYER_ERROR_MEDIA_CODEC_CREATE_FAILED, null, e, null);
                // This cast needs the session callback to be a VideoDecoderStarter whose listener
                // is a MoviePlayer; any other listener throws ClassCastException.
                MoviePlayer player = (MoviePlayer) ((VideoDecoderStarter) callback).listener;
                ErrorNotifier notifier = new ErrorNotifier(player, error);
                // Posting at the front makes the error task run before tasks already queued on the
                // player's handler.
                player.handler.postAtFrontOfQueue(new PlayerTask(player, notifier));
                return;
            }
            // The decoder runs callbacks on the session's decoder thread, and the start position
            // is stored before start so it is set when decoding begins.
            session.decoder = new MediaCodecDecoder(codec, session, session.decoderThread.getLooper());
            session.startPosition = startPosition;
            session.decoder.start(session.format, surface);
        }
    }

    public void release(PartialCachePlayer cachePlayer) {
        DecoderSession session = cachePlayer.videoDecoderSession;
        // A player with no video session needs no release.
        if (session != null) {
            session.release();
        }
    }
}
