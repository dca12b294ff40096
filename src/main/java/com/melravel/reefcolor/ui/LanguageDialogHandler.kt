/*
 * Provides both callbacks of the language restart dialog. A handler from the first constructor
 * fills in the dialog's DeviceProfile texts. It also installs, as the confirm action, a second
 * handler built with the swapped-argument constructor. The confirm handler then saves, syncs
 * locales, dismisses and restarts, in that order.
 */
package com.melravel.reefcolor.ui

import android.content.Intent
import com.lxj.xpopup.core.BasePopupView
import com.melravel.reefcolor.DeviceProfile
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.R
import com.melravel.reefcolor.utils.AppLanguage
import com.tencent.mmkv.MMKV
import app.device.MediaImageUtils

/**
 * Language change dialog: type 0 fills in the confirmation dialog,
 * type 1 stores the chosen language and restarts the app.
 */
class LanguageDialogHandler private constructor(
    private val type: Int,
    private val activity: MineActivity,
    private val language: AppLanguage
) : (Any?) -> Any? {

    /**
     * The two public constructors differ only in argument order, and that order alone selects type
     * 0 or type 1.
     */
    constructor(activity: MineActivity, language: AppLanguage) : this(0, activity, language)

    constructor(language: AppLanguage, activity: MineActivity) : this(1, activity, language)

    override fun invoke(o1: Any?): Unit {
        val activity = activity
        val language = language
        if (type == 0) {
            val purposeText = o1 as DeviceProfile
            purposeText.address = activity.getString(R.string.restart_title)
            // AlertPop shows tag on the confirm button and label on the cancel one.
            purposeText.tag = activity.getString(R.string.restart_now)
            purposeText.label = activity.getString(R.string.cancel)
            // The confirm action is a type 1 handler that carries the same activity and language.
            purposeText.primaryKey = LanguageDialogHandler(language, activity)
            purposeText.secondaryKey = { popup: Any? -> (popup as BasePopupView).dismiss() }
            return
        }
        val popupView = o1 as BasePopupView
        // If MMKV cannot be obtained, the code is not saved under selected_language, but the
        // locale sync and the restart still run.
        val appContext = try {
            MMKV.defaultMMKV()
        } catch (exception: Exception) {
            null
        }
        if (appContext != null) {
            appContext.putString("selected_language", language.code)
        }
        MediaImageUtils.syncApplicationLocales(activity)
        popupView.dismiss()
        // NEW_TASK together with CLEAR_TASK discards the existing back stack. finishAffinity then
        // closes this activity and the activities below it in the same affinity.
        val intent = Intent(activity, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        activity.startActivity(intent)
        activity.finishAffinity()
    }
}
