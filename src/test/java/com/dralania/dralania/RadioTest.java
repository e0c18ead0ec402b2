/*
 * Drives MainActivity and RadioService under Robolectric against the local stream server, with
 * each step being a command followed by one second of looper and wall-clock time. The resulting
 * state is read back as one line from the service status, the screen's title, subtitle, button and
 * seek bar, and the notification's text and action names. Checks pass when each expected fragment
 * is a substring of that line.
 */
package com.dralania.dralania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.*;

import com.dralania.dralania.player.*;
import com.dralania.dralania.settings.Config;

import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app, Robolectric standing in for Android; run() is the start.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private ActivityController<MainActivity> screen;
    private RadioService service;
    /**
     * Kept so that end can restore Config.STREAMS, which some tests replace.
     */
    private final String[] streams = Config.STREAMS;

    @Before
    public void open() throws Exception {
        radio.StreamServer.start();
        // Registers this service's binder so that the activity binds to the same instance the
        // tests inspect.
        service = Robolectric.setupService(RadioService.class);
        shadowOf(service.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service, RadioService.class), service.onBind(null));
        screen = Robolectric.buildActivity(MainActivity.class).setup();
    }
    @After
    public void end() {
        screen.close();
        service.onStartCommand(new Intent("com.dralania.dralania.player.ACTION_STOP"), 0, 0); // which RadioManager re-posts
        service.onDestroy();
        Config.STREAMS = streams;
        Config.PLAYER_PREV_NEXT = true;
    }
    /**
     * Each 10 ms step advances the main looper and also sleeps, so ExoPlayer's threads and the
     * stream server keep pace in real time, and 1000 ms is 100 steps.
     */
    static void idle(int ms) throws Exception {
        for (int step = 0; step < ms; step += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
    /**
     * Besides "button", "close" and "seek:N", any word is matched against notification action
     * names ignoring case: "next" fires ACTION_NEXT, while an unmatched word such as "wait" only
     * idles.
     */
    void command(String command) throws Exception {
        SeekBar seekBar = screen.get().findViewById(R.id.seekBar);
        if (command.equals("button"))
            screen.get().findViewById(R.id.playPause).performClick();
        else if (command.equals("close"))
            screen.close();
        else if (command.startsWith("seek:")) {
            seekBar.setProgress(Integer.parseInt(command.substring(5)));
            // Setting progress in code does not call onStopTrackingTouch, so the release is
            // simulated to trigger the seek.
            screen.get().onStopTrackingTouch(seekBar);
        } else if (notification() != null)
            for (Notification.Action action : notification().actions)
                if (action(action).equalsIgnoreCase(command))
                    service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 0);
        idle(1000);
    }
    String action(Notification.Action action) {
        // Keeps the text after the last underscore, so ...player.ACTION_PREV becomes PREV.
        return shadowOf(action.actionIntent).getSavedIntent().getAction().replaceAll(".*_", "");
    }
    Notification notification() {
        return shadowOf(service.getSystemService(NotificationManager.class)).getNotification(MediaNotificationManager.NOTIFICATION_ID);
    }
    /**
     * Yields, for example, "PAUSED | Dralania Radio | one | Play | 0% | one: PREV PLAY NEXT STOP",
     * or a line ending in "none" when there is no notification.
     */
    String show() {
        String shown = service.getStatus() + " | " + screen.get().getTitle() + " | " + screen.get().getActionBar().getSubtitle()
                + " | " + screen.get().<TextView>findViewById(R.id.playPause).getText() + " | "
                + screen.get().<SeekBar>findViewById(R.id.seekBar).getProgress() + "% | ";
        if (notification() == null)
            return shown + "none";
        Notification.Builder.recoverBuilder(service, notification()).createContentView();
        shown += notification().extras.get(Notification.EXTRA_TEXT) + ":";
        for (Notification.Action action : notification().actions)
            shown += " " + action(action);
        return shown;
    }
    void check(String command, String... shown) throws Exception {
        command(command);
        for (String part : shown)
            assertTrue(show(), show().contains(part));
    }
    @Test
    public void run() throws Exception {
        // Takes comma-separated commands from the commands system property, after an initial wait,
        // and prints the state after each one.
        for (String command : ("wait," + System.getProperty("commands", "")).split(",")) {
            command(command);
            System.out.println(command + ": " + show());
        }
    }
    @Test
    public void startsThenPlaysPausesSwitchesAndStopsByButtonAndNotification() throws Exception {
        check("wait", "IDLE | Dralania Radio | ");
        check("button", "PLAYING", "one | Pause | 0% | one: PREV PAUSE NEXT STOP");
        check("button", "PAUSED", "one | Play | 0% | one: PREV PLAY NEXT STOP");
        check("play", "PLAYING");
        check("next", "two | Pause | 0% | two:");
        check("prev", "one | Pause | 0% | one:");
        check("stop", "STOPPED", "| Play | 0% | none");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
    @Test
    public void withoutPrevNextPlaysOnUnboundThenBindPostsStatusAndCloseStops() throws Exception {
        Config.PLAYER_PREV_NEXT = false;
        command("button");
        // Stopping the screen unregisters it, so the PAUSED event below never reaches it and the
        // button still reads Pause.
        screen.pause().stop();
        check("pause", "PAUSED", "| Pause", "one: PLAY STOP");
        screen.start();
        check("close", "PAUSED", "| Play");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
    @Test
    public void seekBarSeeksAndShowsProgress() throws Exception {
        Config.STREAMS = new String[] {"http://localhost:8765/archive/one.wav"};
        command("button");
        check("seek:50", "| Pause | 50%");
    }
    @Test
    public void failingStreamGivesError() throws Exception {
        // The stub server answers 404 for paths that do not end in .wav, so the player reports
        // ERROR and the notification is cancelled.
        Config.STREAMS = new String[] {"http://localhost:8765/none"};
        command("button");
        idle(3000);
        check("wait", "ERROR", "| Play | 0% | none");
    }
}
