/*
 * Loads the "url" intent extra into a JavaScript-enabled WebView under a title taken from the
 * "title" extra. Back first walks the page history and leaves the screen only when there is none;
 * the left header icon closes it at once.
 */
package com.jalterel.yanguang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalterel.yanguang.R;

/**
 * 网页: shows the "url" extra under the "title" extra; links open in the same page.
 */
public class CommonWebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
    }

    @Override
    protected void initHeaderView(View headerView) {
        TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("title"));
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, clicked links load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getData() {
        String url = getIntent().getStringExtra("url");
        // With no url, or an empty one, nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages opened here before it closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }
}
