/*
 * Shows a persistent foreground notification on every start so the process keeps running in the
 * background, and allows no binding.
 */
package com.zendano.wifi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Keeps the app, and so the portal page's messages and calls, running in the background. */
public class KeepService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(SafwatNotify.ID_KEEP, SafwatNotify.keepNotification(this));
        // startForeground must follow the startForegroundService call in MainActivity.
        // START_STICKY has the system recreate the service after it is killed, and onStartCommand
        // never reads the intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
