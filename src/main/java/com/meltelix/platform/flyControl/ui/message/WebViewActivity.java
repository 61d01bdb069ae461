/*
 * Opens a titled web page. The start method puts title, url and content into the intent. initData
 * sets the title bar text when a title is present, then loads url if it is non-empty, or else
 * renders content as HTML. Links clicked inside the page load in the same WebView.
 */
package com.meltelix.platform.flyControl.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.view.TitleBar;

import app.ui.base.BaseActivity;

/**
 * h5详情页面
 */
public class WebViewActivity extends BaseActivity {
    public static void start(Activity activity, String title, String url, String content) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("content", content);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        }
        String content = getIntent().getStringExtra("content");
        String url = getIntent().getStringExtra("url");


        WebView webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);//不支持缩放，隐藏放大缩小的按钮
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);//隐藏放大缩小的按钮
        // Returning true after view.loadUrl keeps followed links on this screen rather than
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(content)) {
            // content is treated as an HTML string in UTF-8; when both url and content are empty,
            // nothing is loaded.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}
