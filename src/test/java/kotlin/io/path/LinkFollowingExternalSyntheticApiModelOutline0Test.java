/*
 * Calls each factory method on LinkFollowing$$ExternalSyntheticApiModelOutline0 and checks that
 * the object it returns works. The builders for an audio track, a network event, a playback error
 * event and a playback state event accept settings and build objects that report them back. The
 * performance point equals one built directly from the same 1920, 1080 and 30. The
 * FileSystemException keeps the path it was given and has no other file and no reason.
 */
package kotlin.io.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackStateEvent;

import org.junit.Test;

import java.nio.file.FileSystemException;

/**
 * Plain JUnit: Robolectric never loads kotlin.* classes into its sandbox, so this class and the
 * factory run against the plain android-all classes either way.
 */
public class LinkFollowingExternalSyntheticApiModelOutline0Test {

    @Test
    public void buildsThePlatformObjectsItNames() {
        AudioTrack.Builder audio = LinkFollowing$$ExternalSyntheticApiModelOutline0.newAudioTrackBuilder();
        // Builder setters return the builder, so a non-null result shows the factory handed back a
        // usable builder.
        assertNotNull(audio.setTransferMode(AudioTrack.MODE_STATIC));
        MediaCodecInfo.VideoCapabilities.PerformancePoint point = LinkFollowing$$ExternalSyntheticApiModelOutline0.newPerformancePoint(1920, 1080, 30);
        assertEquals(new MediaCodecInfo.VideoCapabilities.PerformancePoint(1920, 1080, 30), point);
        NetworkEvent.Builder network = LinkFollowing$$ExternalSyntheticApiModelOutline0.newNetworkEventBuilder();
        assertEquals(NetworkEvent.NETWORK_TYPE_WIFI, network.setNetworkType(NetworkEvent.NETWORK_TYPE_WIFI).build().getNetworkType());
        PlaybackErrorEvent.Builder error = LinkFollowing$$ExternalSyntheticApiModelOutline0.newPlaybackErrorEventBuilder();
        // The code set on the builder, 7, must come back unchanged from the built event; the
        // exception is set alongside it.
        assertEquals(7, error.setException(new RuntimeException()).setErrorCode(7).build().getErrorCode());
        PlaybackStateEvent.Builder state = LinkFollowing$$ExternalSyntheticApiModelOutline0.newPlaybackStateEventBuilder();
        assertEquals(PlaybackStateEvent.STATE_PLAYING, state.setState(PlaybackStateEvent.STATE_PLAYING).build().getState());
        // Only the file argument is supplied, which is why getOtherFile and getReason are expected
        // to be null.
        FileSystemException e = LinkFollowing$$ExternalSyntheticApiModelOutline0.newFileSystemException("/data/x");
        assertEquals("/data/x", e.getFile());
        assertNull(e.getOtherFile());
        assertNull(e.getReason());
    }
}
