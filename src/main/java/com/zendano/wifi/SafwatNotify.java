package com.zendano.wifi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public final class SafwatNotify {

    static final String CH_KEEP = "safwat-keep";
    static final String CH_CALL = "safwat-calls";
    static final String CH_MSG  = "safwat-messages";

    static final int ID_KEEP = 1101;
    static final int ID_CALL = 1102;
    private static final int ID_MSG_BASE = 1200;

    static final String LANDING_URL = "https://portal.example/login.php";

    private SafwatNotify() {}

    static void ensureChannels(Context ctx) {
        // Channels exist only from API 26, so nothing is created on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        if (nm == null) return;

        NotificationChannel keep = new NotificationChannel(CH_KEEP, "التطبيق في الخلفية",
                NotificationManager.IMPORTANCE_LOW);
        keep.setDescription("يبقي الرسائل والمكالمات شغالة");
        keep.setShowBadge(false);

        NotificationChannel call = new NotificationChannel(CH_CALL, "المكالمات",
                NotificationManager.IMPORTANCE_HIGH);
        call.setDescription("مكالمة واردة");
        call.enableVibration(true);
        // The pattern alternates pause and vibration in milliseconds: no delay, 400 on, 180 off,
        // 400 on, 700 off, 400 on.
        call.setVibrationPattern(new long[]{0, 400, 180, 400, 700, 400});
        call.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // Ringtone sound from the app's raw resource
        Uri ringUri = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.voice_ring);
        AudioAttributes aa = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();
        call.setSound(ringUri, aa);

        NotificationChannel msg = new NotificationChannel(CH_MSG, "الرسائل",
                NotificationManager.IMPORTANCE_HIGH);
        msg.enableVibration(true);

        // Android keeps a channel's sound, vibration and importance once the channel exists, so
        // edits above reach only new installs or a new channel id.
        nm.createNotificationChannel(keep);
        nm.createNotificationChannel(call);
        nm.createNotificationChannel(msg);
    }

    // Resolve the landing URL: absolute http(s) URLs are used as they are, paths
    // starting with "/" are appended to the base URL's origin, anything else opens the base URL.
    static PendingIntent openApp(Context ctx, String url) {
        Intent i = new Intent(ctx, MainActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        String target = LANDING_URL;
        if (url != null && !url.isEmpty()) {
            if (url.startsWith("http")) {
                target = url;
            } else if (url.startsWith("/")) {
                String base = target.replaceAll("^(\\w+://[^/]+).*$", "$1");
                target = base + url;
            }
        }
        i.setData(Uri.parse(target));
        i.putExtra("open_url", target);
        // A null url gets request code 0. Other urls use their hash, so different landing urls
        // keep separate PendingIntents under FLAG_UPDATE_CURRENT.
        int reqCode = 0;
        if (url != null) {
            reqCode = url.hashCode();
        }
        return PendingIntent.getActivity(ctx, reqCode, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static Notification keepNotification(Context ctx) {
        return new NotificationCompat.Builder(ctx, CH_KEEP)
                .setSmallIcon(R.drawable.ic_stat_safwat)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText("شغال في الخلفية للرسائل والمكالمات")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSilent(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(openApp(ctx, "/"))
                .build();
    }

    static String withVoice(String url, String state) {
        // A missing url becomes "/", which gives "/?voice=1" for the default state.
        String base = (url == null || url.isEmpty()) ? "/" : url.trim();
        // This drops any earlier voice value before appending, e.g. "/c?id=5&voice=1" becomes
        // "/c?id=5" and then "/c?id=5&voice=answer".
        base = base.replaceAll("([?&])voice=[^&]*", "$1").replaceAll("[?&]$", "");
        String sep = base.contains("?") ? "&" : "?";
        return base + sep + "voice=" + (state == null || state.isEmpty() ? "1" : state);
    }

    /** Heads-up incoming call notification with answer and reject actions. */
    static void showCall(Context ctx, String title, String text, String url) {
        // The three voice values give three distinct URLs, so the body, answer and reject intents
        // do not overwrite each other.
        PendingIntent bodyPI = openApp(ctx, withVoice(url, "1"));
        PendingIntent answerPI = openApp(ctx, withVoice(url, "answer"));
        PendingIntent rejectPI = openApp(ctx, withVoice(url, "reject"));

        // The notification is ongoing and not auto-cancelled, so it stays until cancelCall removes
        // ID_CALL.
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, CH_CALL)
                .setSmallIcon(R.drawable.ic_stat_safwat)
                .setContentTitle(orDefault(title, "مكالمة واردة"))
                .setContentText(orDefault(text, "اضغط للرد"))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(bodyPI)
                .setFullScreenIntent(bodyPI, true)
                .addAction(0, "رد", answerPI)
                .addAction(0, "رفض", rejectPI)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        // A missing notification permission throws SecurityException. It is swallowed so the
        // caller keeps running, and no notification is shown.
        try { NotificationManagerCompat.from(ctx).notify(ID_CALL, b.build()); } catch (SecurityException ignored) {}
    }

    static void showMessage(Context ctx, String title, String body, String url) {
        // The remainder lies strictly between -80000 and 80000, so abs cannot overflow. Ids span
        // 1200 to 81199, clear of ID_KEEP and ID_CALL. cancelKind must use this same formula.
        int id = ID_MSG_BASE + Math.abs(((url != null ? url : title).hashCode() % 80000));
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, CH_MSG)
                .setSmallIcon(R.drawable.ic_stat_safwat)
                .setContentTitle(orDefault(title, "رسالة جديدة"))
                .setContentText(orDefault(body, "افتح التطبيق"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(orDefault(body, "افتح التطبيق")))
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(openApp(ctx, url));
        try { NotificationManagerCompat.from(ctx).notify(id, b.build()); } catch (SecurityException ignored) {}
    }

    static void cancelCall(Context ctx) {
        NotificationManagerCompat.from(ctx).cancel(ID_CALL);
    }

    /** Cancels the call notification, or the message notification for the given tag. */
    static void cancelKind(Context ctx, String tag) {
        if (tag == null || tag.isEmpty() || "call".equals(tag)) { cancelCall(ctx); return; }
        if ("keep".equals(tag)) return; // the keep notification is never cancelled here
        // This uses the same formula as showMessage, so the tag must be the url used there, or the
        // title when that url was null.
        int id = ID_MSG_BASE + Math.abs((tag.hashCode() % 80000));
        NotificationManagerCompat.from(ctx).cancel(id);
    }

    private static String orDefault(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }
}
