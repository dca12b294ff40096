/*
 * A no-argument action switched by stable: 0 finishes FeedbackActivity, and any other value copies
 * the customer e-mail.
 */
package com.melravel.reefcolor.ui.feedback

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.melravel.reefcolor.R
import app.device.AppUtils

// 0: 关闭页面 / Close screen; 其他: 复制客服邮箱 / Copy customer email
class ActivityAction(private val activity: FeedbackActivity, private val stable: Int) : Function0<Unit> {

    override fun invoke() {
        when (stable) {
            0 -> activity.finish()
            else -> {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("email", activity.getString(R.string.customer_email))
                // Replaces the clipboard's current content, and the toast only follows once the
                // clip is set.
                clipboard.setPrimaryClip(clip)
                AppUtils.showInfoToastRes(R.string.copy_success)
            }
        }
    }
}
