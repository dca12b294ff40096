/*
 * Shows the first-launch agreement screen and sends returning users straight to MainActivity.
 * onResume reads a stored flag each time the screen resumes. When the flag is set, it starts
 * MainActivity and finishes; otherwise it reveals the mask and the agreement panel. initView
 * builds the agreement text with two colored, tappable link spans and wires up confirm and cancel.
 */
package com.melravel.reefcolor

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible
import app.device.DeviceRegistry
import app.device.LinkSpan
import app.device.MmkvHolder
import app.device.getStringRes
import app.device.AppUtils.Companion.setOnSafeClickListener
import com.melravel.reefcolor.base.BaseActivity
import com.melravel.reefcolor.databinding.ActivitySplashBinding

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity<ActivitySplashBinding>() {

    override fun initData() {
    }

    override fun initView() {
        // Confirm goes on through SplashClickHandler(0). Cancel only closes this screen.
        viewBinding.tvConfirm.setOnSafeClickListener {
            SplashClickHandler(this, 0)(viewBinding.tvConfirm)
        }
        viewBinding.tvCancel.setOnSafeClickListener {
            finish()
        }
        val link1 = getStringRes(R.string.settings_user_agreement, this)
        val link2 = getStringRes(R.string.settings_privacy_policy, this)
        // Looked up, result not used
        getStringRes(2131952322, this)
        LazyHolder.lazyValue
        // Both link titles are formatted into the terms string, so indexOf below can find them.
        val terms = getString(R.string.med_baby_desc1, link1, link2)
        val safeTerms = arrayListOf(
            link1 to DeviceRegistry.getUserAgreementUrl(),
            link2 to DeviceRegistry.getPrivacyPolicyUrl()
        )

        val spanText = SpannableString(terms)
        val primaryColor = "#1F71FF".toColorInt()

        safeTerms.forEach { (linkText, url) ->
            val start = terms.indexOf(linkText)
            // A title that is not found gets no span, and only its first occurrence is linked.
            if (start >= 0) {
                val end = start + linkText.length
                spanText.setSpan(ForegroundColorSpan(primaryColor), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                spanText.setSpan(
                    LinkSpan(viewBinding.tvContent, url, linkText),
                    start,
                    end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        // LinkMovementMethod is what lets the TextView deliver taps to clickable spans.
        viewBinding.tvContent.movementMethod = LinkMovementMethod.getInstance()
        viewBinding.tvContent.text = spanText
    }

    override fun onResume() {
        super.onResume()
        // The flag defaults to false, so a fresh install sees the agreement instead of moving on.
        val isFirst = MmkvHolder.mmkvStore.decodeBool("KEY_FIRST", false)
        if (isFirst) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            viewBinding.viewMask.isVisible = true
            viewBinding.lyUseragree.isVisible = true
        }
    }

    override fun getStatusBarColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getNavigationBarColor(): Int {
        return Color.TRANSPARENT
    }

    override fun isMainActivity(): Boolean {
        return true
    }
}
