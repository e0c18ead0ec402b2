/*
 * Builds the media-style notification for RadioService and keeps the service in the foreground
 * while it shows. startNotify creates the channel (Android O and later), wires pending intents
 * that send play, pause, stop, previous and next actions back to RadioService, and posts the
 * notification through startForeground. It keeps the builder in a field, so updateNotify can
 * refresh the title and subtitle from Config, but only after startNotify has run. cancelNotify
 * leaves the foreground state.
 */
package com.dralania.dralania.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dralania.dralania.MainActivity;
import com.dralania.dralania.R;
import com.dralania.dralania.settings.Config;

public class MediaNotificationManager {
    public static final int NOTIFICATION_ID = 556;
    private NotificationManagerCompat notificationManager;
    private Resources resources;
    private RadioService service;
    private final String PRIMARY_CHANNEL = "PRIMARY_CHANNEL_ID";
    private final String PRIMARY_CHANNEL_NAME = "PRIMARY";
    NotificationCompat.Builder builder;
    public MediaNotificationManager(RadioService service) {
        this.service = service;
        resources = service.getResources();
        notificationManager = NotificationManagerCompat.from(service);
    }
    /**
     * Any status other than PlaybackStatus.PAUSED shows the pause icon wired to ACTION_PAUSE
     * (request code 1). PAUSED swaps in the play icon and ACTION_PLAY with request code 2. Each
     * pending intent has its own request code, from 0 to 5.
     */
    public void startNotify(String playbackStatus) {
        Bitmap largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_foreground);
        int icon = R.drawable.ic_pause_white;
        Intent playpauseIntent = new Intent(service, RadioService.class);
        playpauseIntent.setAction("com.dralania.dralania.player.ACTION_PAUSE");
        PendingIntent pendingIntent = PendingIntent.getService(service, 1, playpauseIntent, 0);

        // The check calls equals on the argument, so playbackStatus must not be null.
        if (playbackStatus.equals(PlaybackStatus.PAUSED)) {
            icon = R.drawable.ic_play_white;
            playpauseIntent.setAction("com.dralania.dralania.player.ACTION_PLAY");
            pendingIntent = PendingIntent.getService(service, 2, playpauseIntent, 0);
        }

        Intent stopIntent = new Intent(service, RadioService.class);
        stopIntent.setAction("com.dralania.dralania.player.ACTION_STOP");
        PendingIntent stopPendingIntent = PendingIntent.getService(service, 3, stopIntent, 0);
        Intent prevIntent = new Intent(service, RadioService.class);
        prevIntent.setAction("com.dralania.dralania.player.ACTION_PREV");
        PendingIntent prevPendingIntent = PendingIntent.getService(service, 4, prevIntent, 0);
        Intent nextIntent = new Intent(service, RadioService.class);
        nextIntent.setAction("com.dralania.dralania.player.ACTION_NEXT");
        PendingIntent nextPendingIntent = PendingIntent.getService(service, 5, nextIntent, 0);
        Intent mainIntent = new Intent(service, MainActivity.class);
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingMainIntent = PendingIntent.getActivity(service, 0, mainIntent, 0);
        // Removes any notification already posted under NOTIFICATION_ID before the replacement is
        // built.
        notificationManager.cancel(NOTIFICATION_ID);
        // Notification channels exist only from Android O on. On older versions NotificationCompat
        // ignores the channel ID given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =(NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // The user-visible name of the channel.
            CharSequence name = PRIMARY_CHANNEL_NAME;
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(PRIMARY_CHANNEL, name, importance);
            // Configure the notification channel.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // The builder is kept in a field so updateNotify can rebuild from it later.
        builder = new NotificationCompat.Builder(service, PRIMARY_CHANNEL);
        builder.setAutoCancel(false);
        builder.setContentTitle(Config.PLAYER_TITLE);
        builder.setContentText(Config.PLAYER_SUBTITLE);
        builder.setLargeIcon(largeIcon);
        builder.setContentIntent(pendingMainIntent);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setSmallIcon(android.R.drawable.stat_sys_headset);
        // The order of actions sets their indices. With prev/next, prev is 0, play/pause 1, next 2
        // and stop 3. Without them, play/pause is 0 and stop is 1.
        if (Config.PLAYER_PREV_NEXT) {
            builder.addAction(R.drawable.exo_icon_previous, "prev", prevPendingIntent);
        }
        builder.addAction(icon, "pause", pendingIntent);
        if (Config.PLAYER_PREV_NEXT) {
            builder.addAction(R.drawable.exo_icon_next, "next", nextPendingIntent);
        }
        builder.addAction(R.drawable.ic_close_white, "stop", stopPendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setWhen(System.currentTimeMillis());
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(service.getMediaSession().getSessionToken())
                .setShowActionsInCompactView(Config.PLAYER_PREV_NEXT ? new int[] {0, 1, 2} : new int[] {0, 1})
                .setShowCancelButton(true)
                .setCancelButtonIntent(stopPendingIntent));
        // Posts the notification and moves the service into the foreground in one call.
        service.startForeground(NOTIFICATION_ID, builder.build());
    }
    /**
     * Does nothing until startNotify has created the builder. The icons and actions stay as they
     * were at the last startNotify; only the title and subtitle are reread from Config.
     */
    public void updateNotify() {
        if (builder != null) {
            builder.setContentTitle(Config.PLAYER_TITLE);
            builder.setContentText(Config.PLAYER_SUBTITLE);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }
    public void cancelNotify() {
        // Passing true also removes the notification.
        service.stopForeground(true);
    }
}
