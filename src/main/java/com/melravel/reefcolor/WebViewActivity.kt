/*
 * Shows a titled page in a WebView, taking the title and URL lazily from WebViewExtraProvider
 * kinds 0 and 1. initView applies theme colors, makes back finish the screen, configures the
 * WebView and attaches its lazily built clients. It then loads the URL with two extra headers, but
 * only when the URL is non-null.
 */
package com.melravel.reefcolor

import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import androidx.compose.ui.graphics.toArgb
import app.device.AppUtils.Companion.setOnSafeClickListener
import app.logging.RenderRegistry
import theme.ReefColors as ColorDefaults
import com.melravel.reefcolor.base.BaseActivity
import com.melravel.reefcolor.databinding.ActivityWebviewBinding

/**
 * WebView 页面
 */
class WebViewActivity : BaseActivity<ActivityWebviewBinding>() {
    private val pageTitle by lazy {
        // May be null, in which case the title view shows empty text.
        WebViewExtraProvider(this, 0).invoke() as String?
    }
    private val pageUrl by lazy {
        WebViewExtraProvider(this, 1).invoke() as String?
    }
    private val webViewClient by lazy {
        LoggingWebViewClient()
    }
    private val chromeClient by lazy {
        BlankWebChromeClient()
    }

    override fun initData() {
    }

    override fun initView() {
        viewBinding.root.setBackgroundColor(ColorDefaults.pageBackground.toArgb())
        viewBinding.tvTitle.setTextColor(ColorDefaults.title.toArgb())
        viewBinding.ivBack.setColorFilter(ColorDefaults.iconColor.toArgb())
        viewBinding.tvTitle.text = pageTitle
        viewBinding.ivBack.setOnSafeClickListener { finish() }

        viewBinding.webview.settings.domStorageEnabled = true
        CookieManager.getInstance().setAcceptThirdPartyCookies(viewBinding.webview, true)
        viewBinding.webview.settings.apply {
            // Compatibility mode lets an HTTPS page load some HTTP content.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            allowFileAccess = false
            // Every load fetches from the network instead of the cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true
            loadWithOverviewMode = true
            setSupportMultipleWindows(true)
            useWideViewPort = true
        }
        viewBinding.webview.webChromeClient = chromeClient
        viewBinding.webview.webViewClient = webViewClient
        RenderRegistry.helper.d("url $pageUrl")
        // These headers go only with this first load, not with later navigations inside the page.
        val additionalHttpHeaders = mapOf(
            "X-App-Platform" to "Android",
            "X-App-Version" to "2.4.4"
        )
        pageUrl?.let {
            viewBinding.webview.loadUrl(it, additionalHttpHeaders)
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
