/*
 * Robolectric tests for VideoDecoderStarter.startDecoding. On success, the samples already
 * consumed go back ahead of the pending ones, and the decoder session gets a started codec for the
 * session's format on the decoder thread's looper, together with the cache player's start position
 * and the FIRST_FRAME_RENDERING state. When codec creation throws, the error reaches the player's
 * onError ahead of messages already waiting on its handler. A second call does not report it
 * again, and no decoder is left on the session. Both tests share one recording player and one
 * starter, and the order of the events list carries the ordering checks.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorDetail;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.partialcache.PartialCachePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoDecoderStarterTest {

    /** A device without a decoder for the format. */
    @Implements(MediaCodec.class)
    public static class ShadowNoDecoder {
        @Implementation
        protected static MediaCodec createDecoderByType(String type) throws IOException {
            // Active only in tests that list this shadow in @Config, so the starter's creation
            // step meets an IOException naming the mime type.
            throw new IOException("no decoder for " + type);
        }
    }

    /**
     * ErrorDetail objects from onError and strings posted by a test land here in arrival order, so
     * the checks can compare an error's position with a queued message.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * The handler runs on the main looper, which Robolectric drains only when a test idles it;
     * onError records the error and does nothing else.
     */
    private final MoviePlayer player = new MoviePlayer(new Handler(Looper.getMainLooper())) {
        @Override
        public void onError(ErrorDetail error) {
            events.add(error);
        }
    };

    private final VideoDecoderStarter starter = new VideoDecoderStarter(Looper.getMainLooper(), null, player);

    /**
     * Builds a 320×240 AVC session wired to the shared starter and the given decoder thread, which
     * is null in the failure test, with start position 1500; the start test expects that value
     * copied into the session.
     */
    private PartialCachePlayer cachePlayer(HandlerThread decoderThread) {
        PartialCachePlayer cachePlayer = new PartialCachePlayer();
        cachePlayer.sampleQueue = new SampleQueue();
        cachePlayer.videoDecoderSession = new DecoderSession(MediaFormat.createVideoFormat("video/avc", 320, 240), starter, decoderThread);
        cachePlayer.startPosition = 1500L;
        return cachePlayer;
    }

    @Test
    public void requeuesConsumedSamplesAndStartsDecoderOnSurface() {
        HandlerThread thread = new HandlerThread("decoder");
        thread.start();
        PartialCachePlayer cachePlayer = cachePlayer(thread);
        // Three samples were already handed to a decoder and one still waits; after the restart
        // the queue must replay a, b, c and then d.
        cachePlayer.sampleQueue.consumed.addAll(Arrays.asList("a", "b", "c"));
        cachePlayer.sampleQueue.pending.add("d");

        starter.startDecoding(cachePlayer, new Surface(new SurfaceTexture(0)));

        assertEquals(Arrays.asList("a", "b", "c", "d"), new ArrayList<>(cachePlayer.sampleQueue.pending));
        assertTrue(cachePlayer.sampleQueue.consumed.isEmpty());
        DecoderSession session = cachePlayer.videoDecoderSession;
        assertEquals(DecoderSession.State.FIRST_FRAME_RENDERING, session.state);
        assertEquals(1500L, session.startPosition);
        // Codec callbacks are bound to the session's HandlerThread looper, not to the main looper
        // the starter was built with.
        assertSame(thread.getLooper(), session.decoder.looper);
        assertEquals("video/avc", session.decoder.codec.getInputFormat().getString(MediaFormat.KEY_MIME));
        // Only a started codec hands out input buffers.
        assertTrue(session.decoder.codec.dequeueInputBuffer(0) >= 0);
        // Frees what startDecoding set up for this cache player before the test ends.
        starter.release(cachePlayer);
    }

    @Test
    @Config(shadows = ShadowNoDecoder.class)
    public void failedCreationReachesPlayerFirstAndIsNotRetried() {
        PartialCachePlayer cachePlayer = cachePlayer(null);
        // Posted before startDecoding, yet it comes after the error in events, so the error is not
        // posted behind work already queued on the player's handler.
        player.handler.post(() -> events.add("queued before"));

        starter.startDecoding(cachePlayer, null);
        // A second call after the failure must not report again, which the size of 2 below
        // confirms: one error plus the posted string.
        starter.startDecoding(cachePlayer, null);
        // Runs the posted string, and anything the starter posted, before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, events.size());
        ErrorDetail error = (ErrorDetail) events.get(0);
        assertEquals(ErrorCode.VIDEO_PLAYER_ERROR_MEDIA_CODEC_CREATE_FAILED, error.code);
        assertTrue(error.cause instanceof IOException);
        assertEquals("queued before", events.get(1));
        // After the failed creation the session still has no decoder.
        assertNull(cachePlayer.videoDecoderSession.decoder);
    }
}
