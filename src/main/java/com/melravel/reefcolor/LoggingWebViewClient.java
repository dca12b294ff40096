/*
 * A WebViewClient that keeps the default page handling and adds a log line with the URL when each
 * page starts and when it finishes loading.
 */
package com.melravel.reefcolor;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.logging.RenderRegistry;

// 记录每个页面开始/结束加载的 URL。
public final class LoggingWebViewClient extends WebViewClient {
    @Override
    public final void onPageFinished(WebView view, String url) {
        // The super call runs first so default handling is unchanged; the log line is written
        // after it.
        super.onPageFinished(view, url);
        RenderRegistry.logger.info("onPageFinished " + url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        super.onPageStarted(view, url, bitmap);
        RenderRegistry.logger.info("onPageStarted " + url);
    }
}
