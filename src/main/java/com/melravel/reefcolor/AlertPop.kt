/*
 * A centered popup with a title, a message and confirm and cancel buttons, configured through a
 * DeviceProfile whose fields are used as follows: name is the title, address is the message, label
 * and tag are the cancel and confirm texts, flags is the message gravity, and secondaryKey and
 * primaryKey are the click actions. The constructor fills in defaults and then runs the caller's
 * callback on that profile, so the caller overrides only what it sets. onCreate copies the profile
 * into the bound layout.
 */
package com.melravel.reefcolor

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity

import androidx.core.view.isVisible

import app.device.AppUtils.Companion.setOnSafeClickListener
import com.lxj.xpopup.core.CenterPopupView
import com.melravel.reefcolor.databinding.PopAlertBinding

@SuppressLint("ViewConstructor")
class AlertPop(context: Context, callback: DeviceProfile.() -> Unit) : CenterPopupView(context) {
    /**
     * The binding is made lazily and first read in onCreate(), so popupImplView is not bound during
     * construction.
     */
    private val viewBindingLazy = lazy { PopAlertBinding.bind(popupImplView) }
    private val viewBinding: PopAlertBinding
        get() = viewBindingLazy.value
    val builder: DeviceProfile

    init {
        builder = DeviceProfile().apply {
            name = ""
            address = ""
            // The defaults are no-op lambdas, so the click handlers can invoke them without a null
            // check when the caller sets no action.
            secondaryKey = { _: Any? -> }
            primaryKey = { _: Any? -> }
            label = context.getString(R.string.cancel)
            tag = context.getString(R.string.confirm)
            flags = Gravity.CENTER
        }
        callback.invoke(builder)
    }

    override fun getImplLayoutId(): Int = R.layout.pop_alert

    override fun onCreate() {
        builder.run {
            viewBinding.run {
                dividerVertical.isVisible = true
                tvCancel.isVisible = true
                // 处理标题
                if (name.isBlank()) {
                    // A title that is empty or whitespace-only hides the title view entirely.
                    tvTitle.isVisible = false
                } else {
                    tvTitle.text = name
                }

                // 处理消息内容
                tvContent.apply {
                    // Literal backslash-n pairs become real line breaks, so "a\\nb" shows as two
                    // lines.
                    text = address.replace("\\n", "\n")
                    setGravity(builder.flags)
                }

                // 处理按钮文字
                tvConfirm.text = tag
                tvConfirm.apply { setTextColor(resources.getColor(R.color.primary_color)) }
                tvCancel.text = label

                // 处理取消按钮
                tvCancel.setOnSafeClickListener {
                    dismiss()
                    // The popup is dismissed before the action runs, and the action receives the
                    // popup itself as its argument.
                    secondaryKey.invoke(this@AlertPop)
                }

                // 处理确认按钮
                tvConfirm.setOnSafeClickListener {
                    dismiss()
                    primaryKey.invoke(this@AlertPop)
                }
            }
        }
    }
}
