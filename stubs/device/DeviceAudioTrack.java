/*
 * Stand-in for the sound device: Robolectric's AudioTrack counts all audio written as played at once;
 * this one plays it at the pace of Robolectric's clock.
 */
package device;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class DeviceAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long played, polled = SystemClock.uptimeMillis();

    @Implementation
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
            played = Math.min(played + (now - polled) * track.getSampleRate() / 1000, super.getPlaybackHeadPosition());
        polled = now;
        return (int) played;
    }
}
