/*
 * Shows the privacy policy as a remote web page in a WebView, loading it once when the activity is
 * created.
 */
package com.pelvotix.eddmapspro.settings;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on so that any scripts in the loaded page can run.
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("https://www.fieldmapper.example/about/privacypolicycontent.cfm");
    }
}
