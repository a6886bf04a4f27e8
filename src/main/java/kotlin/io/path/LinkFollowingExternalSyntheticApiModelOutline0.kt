/*
 * Six functions each build one Android media or metrics object, or a java.nio FileSystemException,
 * with a single constructor call and return it as is. @JvmStatic lets Java callers reach them as
 * static methods on the object. No state is held, so the calls need no particular order.
 */
package kotlin.io.path

import android.media.AudioTrack
import android.media.MediaCodecInfo
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackStateEvent
import java.nio.file.FileSystemException

/** Outlined constructor calls for platform APIs that are not present on every Android version. */
object `LinkFollowing$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun newAudioTrackBuilder(): AudioTrack.Builder {
        return AudioTrack.Builder()
    }

    /**
     * Width, height and frame rate pass straight to PerformancePoint in that order, so swapping
     * arguments here swaps them in the result.
     */
    @JvmStatic
    fun newPerformancePoint(width: Int, height: Int, frameRate: Int): MediaCodecInfo.VideoCapabilities.PerformancePoint {
        return MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate)
    }

    @JvmStatic
    fun newNetworkEventBuilder(): NetworkEvent.Builder {
        return NetworkEvent.Builder()
    }

    @JvmStatic
    fun newPlaybackErrorEventBuilder(): PlaybackErrorEvent.Builder {
        return PlaybackErrorEvent.Builder()
    }

    @JvmStatic
    fun newPlaybackStateEventBuilder(): PlaybackStateEvent.Builder {
        return PlaybackStateEvent.Builder()
    }

    /**
     * The one-argument constructor sets only the file, so the exception's other file and reason
     * stay null.
     */
    @JvmStatic
    fun newFileSystemException(file: String): FileSystemException {
        return FileSystemException(file)
    }

    @JvmStatic
    fun m_5() {
    }

    @JvmStatic
    fun `m$1`() {
    }

    @JvmStatic
    fun `m$2`() {
    }
}
