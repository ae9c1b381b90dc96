/*
 * Robolectric tests of the start path and the URL rules. Launching with open_url loads that URL,
 * creates three channels with a custom ring and vibration on the call channel, and requests
 * KeepService. The service then goes foreground on the keep channel, and a tap re-enters the
 * running activity. openApp and withVoice map paths to URLs.
 */
package com.zendano.wifi;

import static com.zendano.wifi.SafwatNotify.LANDING_URL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads open_url from the intent that a PendingIntent wraps. BridgeTest shares this helper.
     */
    static String urlOf(PendingIntent pi) {
        return shadowOf(pi).getSavedIntent().getStringExtra("open_url");
    }

    @Test
    public void startLoadsUrlCreatesChannelsAndAsksForKeepService() {
        Intent i = new Intent(app, MainActivity.class).putExtra("open_url", "https://portal.example/c?id=5");
        // setup runs the activity through create, start and resume, so the URL from onCreate is
        // already loaded.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        assertEquals("https://portal.example/c?id=5", shadowOf(a.web).getLastLoadedUrl());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(3, nm.getNotificationChannels().size());
        NotificationChannel call = nm.getNotificationChannel(SafwatNotify.CH_CALL);
        // The ring is a raw resource URI made from the package name and the R.raw id.
        assertEquals("android.resource://com.zendano.wifi/" + R.raw.voice_ring, call.getSound().toString());
        // The pattern alternates wait and vibrate times in milliseconds, starting with no wait.
        assertArrayEquals(new long[]{0, 400, 180, 400, 700, 400}, call.getVibrationPattern());
        // Robolectric only records the service start and does not run the service.
        assertEquals(KeepService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void keepServiceGoesForegroundOnKeepChannel() {
        // The activity is started first so that a recorded KeepService intent exists to build the
        // service from.
        Robolectric.buildActivity(MainActivity.class).setup();
        KeepService s = Robolectric.buildService(KeepService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(s);
        Notification n = shadow.getLastForegroundNotification();
        // 1101 is the id the service passes as SafwatNotify.ID_KEEP.
        assertEquals(1101, shadow.getLastForegroundNotificationId());
        assertEquals("safwat-keep", n.getChannelId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tapOpensItsUrlInTheOpenActivity() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LANDING_URL, shadowOf(c.get().web).getLastLoadedUrl());
        // send records the wrapped intent as a started activity. newIntent then hands it to
        // onNewIntent of the same instance, where the path "/c?id=5" becomes a full portal URL.
        SafwatNotify.openApp(app, "/c?id=5").send();
        c.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals("https://portal.example/c?id=5", shadowOf(c.get().web).getLastLoadedUrl());
    }

    @Test
    public void landingRules() {
        assertEquals("https://other.example/a", urlOf(SafwatNotify.openApp(app, "https://other.example/a")));
        // A bare "a" is neither absolute nor rooted at "/", so it falls back to the landing URL,
        // as the empty string does.
        assertEquals(LANDING_URL, urlOf(SafwatNotify.openApp(app, "a")));
        assertEquals(LANDING_URL, urlOf(SafwatNotify.openApp(app, "")));
        // withVoice replaces the existing voice value rather than adding a second one.
        assertEquals("/c?id=5&voice=answer", SafwatNotify.withVoice("/c?id=5&voice=1", "answer"));
    }
}
