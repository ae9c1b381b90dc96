/*
 * Loads the portal page in a WebView and gives it a JavaScript bridge named Safwat that posts and
 * clears call and message notifications. onCreate registers the bridge before any page loads,
 * creates the notification channels, and starts KeepService in the foreground. The launch intent
 * and later notification taps both go through open, which loads the intent's open_url extra.
 */
package com.zendano.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

public class MainActivity extends Activity {

    /**
     * Package-private so the tests can read the last loaded URL and the registered bridge.
     */
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        // The portal page raises call and message notifications through the Safwat bridge below.
        web.addJavascriptInterface(this, "Safwat");
        setContentView(web);
        // The channels are created before KeepService is started, so its foreground notification
        // has its channel.
        SafwatNotify.ensureChannels(this);
        ContextCompat.startForegroundService(this, new Intent(this, KeepService.class));
        open(getIntent());
    }

    // A notification tap reaches the open activity here, through openApp's SINGLE_TOP flag.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        open(intent);
    }

    private void open(Intent intent) {
        String url = intent.getStringExtra("open_url");
        // A missing open_url extra, such as on a plain launch, loads the landing page.
        web.loadUrl(url != null ? url : SafwatNotify.LANDING_URL);
    }

    /**
     * WebView calls bridge methods on its own background thread, not the UI thread. Each method
     * only forwards to SafwatNotify with the application context.
     */
    @JavascriptInterface
    public void showCall(String title, String text, String url) {
        SafwatNotify.showCall(getApplicationContext(), title, text, url);
    }

    @JavascriptInterface
    public void showMessage(String title, String body, String url) {
        SafwatNotify.showMessage(getApplicationContext(), title, body, url);
    }

    @JavascriptInterface
    public void cancelKind(String tag) {
        SafwatNotify.cancelKind(getApplicationContext(), tag);
    }
}
