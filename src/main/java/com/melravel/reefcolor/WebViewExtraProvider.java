/*
 * Reads a string extra from WebViewActivity's current launch Intent each time invoke() is called.
 * Index 0 gives the KEY_TITLE extra, and any other index gives the URL extra.
 */
package com.melravel.reefcolor;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

// 从 WebViewActivity 的启动 Intent 中读取参数：index 为 0 时读取标题，否则读取 URL。
public final class WebViewExtraProvider implements Function0 {

    public final int index;

    public final WebViewActivity activity;

    public WebViewExtraProvider(WebViewActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Activity activity = this.activity;
        switch (index) {
            case 0: {
                int flags = WebViewActivity.DEFAULT_FLAGS;
                // getStringExtra returns null when the extra is absent, so callers of invoke() can
                // receive null in either case.
                return activity.getIntent().getStringExtra("KEY_TITLE");
            }
            default: {
                int flags = WebViewActivity.DEFAULT_FLAGS;
                return activity.getIntent().getStringExtra("URL");
            }
        }
    }
}
