/*
 * Runs the app by hand under Robolectric and prints what it produced instead of asserting. It
 * starts MainActivity, passing the optional url system property as open_url, then runs
 * KeepService's start command. It prints the loaded URL, each channel's id, name and importance,
 * and each active notification's id, channel, title and text.
 */
package com.zendano.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app under Robolectric, the Android host here: mvn -q test -Dtest=Launch -Durl=... */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, MainActivity.class);
        // With no url property, the activity loads the landing URL.
        if (System.getProperty("url") != null) i.putExtra("open_url", System.getProperty("url"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        // Robolectric only records startForegroundService, so the service is built and started
        // here so that its start command runs before the listing.
        Robolectric.buildService(KeepService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        System.out.println("loaded: " + shadowOf(a.web).getLastLoadedUrl());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (NotificationChannel c : nm.getNotificationChannels()) {
            System.out.println("channel: " + c.getId() + " " + c.getName() + " " + c.getImportance());
        }
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            System.out.println("notification: " + n.getId() + " " + n.getNotification().getChannelId() + " "
                    + n.getNotification().extras.get("android.title") + " " + n.getNotification().extras.get("android.text"));
        }
    }
}
