/*
 * Links a static launcher with onCreate. start puts the choice of document into an intent extra.
 * onCreate reads it back, sets the matching title and fills a WebView that it builds in code.
 */
package com.qb.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.qb.buwangplan.R;

/**
 * Shows the privacy policy or the user agreement from Constant, with every "##" replaced by the
 * app's name.
 */
public class ProtocolActivity extends AppCompatActivity {

    private static final String EXTRA_IS_PRIVACY = "extra_is_privacy";

    public static void start(Context context, boolean isPrivacy) {
        context.startActivity(new Intent(context, ProtocolActivity.class).putExtra(EXTRA_IS_PRIVACY, isPrivacy));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing it reads as false, so an intent that does not come from start
        // shows the user agreement.
        boolean isPrivacy = getIntent().getBooleanExtra(EXTRA_IS_PRIVACY, false);
        setTitle(isPrivacy ? "隐私政策" : "用户协议");
        String html = (isPrivacy ? Constant.PRIVACY : Constant.AGREEMENT).replace("##", getString(R.string.app_name));
        WebView webView = new WebView(this);
        // The base and history URLs are null, so the page is loaded only from the HTML string,
        // read as UTF-8.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        setContentView(webView);
    }
}
