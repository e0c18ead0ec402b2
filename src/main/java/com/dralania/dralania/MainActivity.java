/*
 * Runs the player screen, whose button hands the last known status to RadioManager and whose seek
 * bar is refreshed once a second. While the screen is started it is registered on EventBus, so
 * String events from RadioService reach onStatus and Integer events reach onProgress. onStart
 * binds and starts polling, and onStop undoes both.
 */
package com.dralania.dralania;

import android.app.Activity;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralania.dralania.player.PlaybackStatus;
import com.dralania.dralania.player.RadioManager;
import com.dralania.dralania.settings.Config;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The player screen, with the title and subtitle in its action bar.
 */
public class MainActivity extends Activity implements SeekBar.OnSeekBarChangeListener, Runnable {
    private RadioManager radioManager;
    /**
     * Starts as IDLE and is overwritten by each status event, so a missed event leaves the button
     * acting on an old status.
     */
    private String status = PlaybackStatus.IDLE;
    private TextView playPause;
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        playPause = findViewById(R.id.playPause);
        playPause.setOnClickListener(view -> radioManager.playOrPause(status));
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        radioManager = RadioManager.with(this);
        // Applies the initial IDLE status so the button label and action bar are set before any
        // event arrives.
        onStatus(status);
    }
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        radioManager.bind();
        run();
    }
    @Override
    protected void onStop() {
        // run re-posts itself every 1000 ms, so without this removal each restart would add
        // another loop.
        seekBar.removeCallbacks(this);
        radioManager.unbind();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // Playback that is running continues after the screen is destroyed, and anything else is
        // stopped.
        if (!radioManager.isPlaying())
            radioManager.stop();
        super.onDestroy();
    }
    @Override
    public void run() {
        if (RadioManager.getService() != null)
            radioManager.postProgress();
        seekBar.postDelayed(this, 1000);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatus(String status) {
        this.status = status;
        // LOADING counts as on, so the button offers Pause while the stream is still buffering.
        boolean on = status.equals(PlaybackStatus.PLAYING) || status.equals(PlaybackStatus.LOADING);
        playPause.setText(on ? R.string.pause : R.string.play);
        setTitle(Config.PLAYER_TITLE);
        getActionBar().setSubtitle(Config.PLAYER_SUBTITLE);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgress(Integer progress) {
        seekBar.setProgress(progress);
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking happens only on release, and onProgressChanged is empty, so progress events that
        // move the bar never cause a seek.
        radioManager.setProgress(seekBar.getProgress());
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
}
