package com.melravel.reefcolor;

import android.webkit.WebChromeClient;

// 不覆写任何回调的 WebChromeClient，沿用父类行为。
public final class BlankWebChromeClient extends WebChromeClient {
}
