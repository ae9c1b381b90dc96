package com.zendano.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

public class MainActivity extends Activity {

    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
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
        web.loadUrl(url != null ? url : SafwatNotify.LANDING_URL);
    }
}
