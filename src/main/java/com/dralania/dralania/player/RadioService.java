/*
 * Wraps an ExoPlayer whose queue comes from Config.STREAMS and which is driven either by intents
 * through onStartCommand or by direct calls from a client bound through LocalBinder. Each status
 * change goes through setStatus, which updates the notification and posts the status string on
 * EventBus. The player's callbacks supply PLAYING and ERROR, and progress is exchanged as a
 * percentage of the current item's duration.
 */
package com.dralania.dralania.player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import com.dralania.dralania.settings.Config;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays Config's streams and posts each PlaybackStatus on EventBus.
 */
public class RadioService extends Service implements Player.Listener {
    private ExoPlayer exoPlayer;
    private MediaSessionCompat mediaSession;
    private MediaNotificationManager notificationManager;
    private String status = PlaybackStatus.IDLE;

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        exoPlayer = new ExoPlayer.Builder(this).build();
        exoPlayer.addListener(this);
        mediaSession = new MediaSessionCompat(this, "RadioService");
        mediaSession.setActive(true);
        notificationManager = new MediaNotificationManager(this);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing action becomes "null" and matches no case, as with the bare start in play(),
        // and stripping the package prefix lets both full and short names match.
        switch (String.valueOf(intent.getAction()).replace("com.dralania.dralania.player.", "")) {
            case "ACTION_PLAY": play(); break;
            case "ACTION_PAUSE": pause(); break;
            case "ACTION_PREV": exoPlayer.seekToPreviousMediaItem(); break;
            case "ACTION_NEXT": exoPlayer.seekToNextMediaItem(); break;
            case "ACTION_STOP":
                exoPlayer.stop();
                setStatus(PlaybackStatus.STOPPED);
                stopSelf();
        }
        return START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        exoPlayer.release();
        mediaSession.release();
        super.onDestroy();
    }
    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }
    public String getStatus() {
        return status;
    }
    private void setStatus(String status) {
        this.status = status;
        // STOPPED and ERROR remove the notification, and every other status re-posts it through
        // startNotify.
        if (status.equals(PlaybackStatus.STOPPED) || status.equals(PlaybackStatus.ERROR))
            notificationManager.cancelNotify();
        else
            notificationManager.startNotify(status);
        EventBus.getDefault().post(status);
    }
    public void playOrPause(String status) {
        // Only PLAYING pauses, and every other status starts playback.
        if (status.equals(PlaybackStatus.PLAYING))
            pause();
        else
            play();
    }
    private void play() {
        // The queue is filled only when it is empty, so later changes to Config.STREAMS are
        // ignored while items remain.
        if (exoPlayer.getMediaItemCount() == 0)
            for (String stream : Config.STREAMS)
                exoPlayer.addMediaItem(MediaItem.fromUri(stream));
        setStatus(PlaybackStatus.LOADING);
        exoPlayer.prepare();
        exoPlayer.play();
        // Starting itself keeps the service alive after clients unbind, until ACTION_STOP calls
        // stopSelf. This intent has no action, so onStartCommand ignores it.
        startService(new Intent(this, RadioService.class));
    }
    private void pause() {
        exoPlayer.pause();
        setStatus(PlaybackStatus.PAUSED);
    }
    public boolean isPlaying() {
        return exoPlayer.isPlaying();
    }
    public long getDuration() {
        return exoPlayer.getDuration();
    }
    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }
    public void postProgress() {
        // Multiplies before dividing, in long arithmetic: a position of 30000 ms in 120000 ms
        // gives 30000*100/120000 = 25. An unknown duration (negative in ExoPlayer) posts 0.
        EventBus.getDefault().post(getDuration() > 0 ? (int) (getCurrentPosition() * 100 / getDuration()) : 0);
    }
    public void setProgress(int progress) {
        // Inverse of postProgress: 50 on a 600000 ms item seeks to 300000 ms.
        exoPlayer.seekTo(getDuration() * progress / 100);
    }
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Only the start of playback is reported, because pause and stop set their own status.
        if (isPlaying)
            setStatus(PlaybackStatus.PLAYING);
    }
    @Override
    public void onPlayerError(PlaybackException error) {
        setStatus(PlaybackStatus.ERROR);
    }
    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        if (mediaMetadata.title != null) {
            // The stream's title goes into the shared Config subtitle, and the unchanged status is
            // re-posted so that onStatus reads it again.
            Config.PLAYER_SUBTITLE = mediaMetadata.title.toString();
            notificationManager.updateNotify();
            EventBus.getDefault().post(status);
        }
    }
}
