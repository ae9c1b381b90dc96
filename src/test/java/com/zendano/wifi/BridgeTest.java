/*
 * Tests the Safwat bridge the way the page calls it, by taking the object registered on the
 * activity's WebView and reading what the NotificationManager shadow holds. A call is posted under
 * the fixed id 1102 and cleared by the kind "call". Each message gets an id derived from its URL
 * and is cleared by that URL.
 */
package com.zendano.wifi;

import static com.zendano.wifi.AppTest.urlOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private final ShadowNotificationManager nm =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

    private MainActivity bridge() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The registered bridge is the activity itself, so the cast gives back the MainActivity.
        return (MainActivity) shadowOf(a.web).getJavascriptInterface("Safwat");
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void callShowsWithAnswerAndRejectUntilCancelled() {
        MainActivity safwat = bridge();
        // An empty title gets the default title. The relative URL is resolved onto the portal,
        // with voice=1 on the tap and voice=answer or voice=reject on the two actions.
        safwat.showCall("", "x", "/c?id=5");
        Notification n = nm.getNotification(1102);
        assertEquals("safwat-calls", n.getChannelId());
        assertEquals("مكالمة واردة", title(n));
        assertEquals("https://portal.example/c?id=5&voice=1", urlOf(n.contentIntent));
        assertEquals("https://portal.example/c?id=5&voice=answer", urlOf(n.actions[0].actionIntent));
        assertEquals("https://portal.example/c?id=5&voice=reject", urlOf(n.actions[1].actionIntent));
        safwat.cancelKind("call");
        assertNull(nm.getNotification(1102));
    }

    @Test
    public void messagesShowUnderTheirOwnIdsAndCancelOneByOne() {
        MainActivity safwat = bridge();
        safwat.showMessage("A", "a", "/m?id=1");
        safwat.showMessage("B", "b", "/m?id=2");
        // The remainder lies in -79999..79999 and abs maps it to 0..79999, so message ids span
        // 1200..81199 and never meet 1101 or 1102.
        int id1 = 1200 + Math.abs("/m?id=1".hashCode() % 80000);
        int id2 = 1200 + Math.abs("/m?id=2".hashCode() % 80000);
        assertEquals("A", title(nm.getNotification(id1)));
        assertEquals("B", title(nm.getNotification(id2)));
        // The keep service was only recorded here, never run, so "keep" matches nothing and both
        // messages stay.
        safwat.cancelKind("keep");
        assertEquals(2, nm.size());
        // Passing a message's URL as the tag cancels only that message.
        safwat.cancelKind("/m?id=1");
        assertNull(nm.getNotification(id1));
        assertEquals("B", title(nm.getNotification(id2)));
    }
}
