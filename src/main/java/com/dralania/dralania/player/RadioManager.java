/*
 * Process-wide singleton that binds to RadioService and forwards playback calls to it. The service
 * reference is a static field set only when the connection callback runs. Until then it is null,
 * so the forwarding methods need a completed bind first. serviceBound records the connection
 * state.
 */
package com.dralania.dralania.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

public class RadioManager {

    private static RadioService service;
    private static RadioManager instance;
    private Context context;
    private boolean serviceBound;
    private RadioManager(Context context) {
        this.context = context;
        this.serviceBound = false;
    }
    /**
     * Only the context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static RadioManager with(Context context) {
        if (instance == null)
            instance = new RadioManager(context);
        return instance;
    }
    public static RadioService getService() {
        return service;
    }

    //Service Connection
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RadioService.LocalBinder binder = (RadioService.LocalBinder) service;
            // Stored statically, so getService and every forwarding method share this reference.
            RadioManager.service = binder.getService();
            serviceBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    public void playOrPause(String status) {
        service.playOrPause(status);
    }
    public boolean isPlaying() {
        return service.isPlaying();
    }
    public void bind() {
        Intent intent = new Intent(context, RadioService.class);
        // Binding completes asynchronously. On the first bind the service is still null here, so
        // the status is posted only when an earlier connection already set it.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (service != null) {
            EventBus.getDefault().post(service.getStatus());
        }
    }
    public void stop() {
        service.stopSelf();
    }
    public long getDuration() {
        return service.getDuration();
    }
    public long getCurrentPosition() {
        return service.getCurrentPosition();
    }
    public void postProgress() {
        service.postProgress();
    }
    public void setProgress(int progress) {
        service.setProgress(progress);
    }
    public void unbind() {
        // The static service reference is not cleared here.
        context.unbindService(serviceConnection);
    }
}
