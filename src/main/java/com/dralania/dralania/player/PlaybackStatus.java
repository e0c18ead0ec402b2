/*
 * String constants naming the player's states, compared with equals, as MediaNotificationManager
 * does for PAUSED.
 */
package com.dralania.dralania.player;

public class PlaybackStatus {
    public static final String
            IDLE = "PlaybackStatus_IDLE",
            LOADING = "PlaybackStatus_LOADING",
            STOPPED = "PlaybackStatus_STOPPED",
            PLAYING = "PlaybackStatus_PLAYING",
            PAUSED = "PlaybackStatus_PAUSED",
            ERROR = "PlaybackStatus_ERROR";
}
