/*
 * Clickable text span that opens the given URL and title in the app's web view.
 */
package app.device

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.util.AppUtils

class LinkSpan(
    private val view: AppCompatTextView,
    private val url: String,
    private val title: String
) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        AppUtils.openWebView(view.context, url, title)
    }

    /**
     * Not calling super leaves out both the underline and ClickableSpan's link color.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
