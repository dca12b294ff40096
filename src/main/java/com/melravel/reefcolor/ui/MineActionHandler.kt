/*
 * Dispatches MineActivity's actions by a type code. Code 0 restarts into MainActivity, 1 handles a
 * tapped settings row, and 2 fills in the restart dialog's texts. Any other code stores a new
 * camera API type and shows that dialog. The restart flow chains through instances of this class:
 * the last branch builds an AlertPop with a type 2 handler, and that handler installs a type 0
 * handler as the confirm action. The translation and sharing-list rows read the selected_language
 * key that LanguageDialogHandler writes.
 */
package com.melravel.reefcolor.ui

import android.content.Intent
import com.lxj.xpopup.core.BasePopupView
import com.melravel.reefcolor.AlertPop
import com.melravel.reefcolor.AppConfig
import com.melravel.reefcolor.DeviceProfile
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.R
import com.melravel.reefcolor.RegionInfo
import com.melravel.reefcolor.WebViewActivity
import com.melravel.reefcolor.ui.about.AboutActivity
import com.melravel.reefcolor.ui.account.LoginActivity
import com.melravel.reefcolor.ui.account.UserInfoActivity
import com.melravel.reefcolor.ui.feedback.FeedbackActivity
import com.melravel.reefcolor.utils.AppLanguage
import com.melravel.reefcolor.utils.analytics.TaiCameraAnalytics
import com.tencent.mmkv.MMKV
import app.device.DeviceRegistry as DeviceStore
import com.lxj.xpopup.core.PopupInfo as PopupConfig

class MineActionHandler(
    private val activity: MineActivity,
    private val type: Int
) : (Any?) -> Any? {
    /**
     * o1 is cast according to type: a BasePopupView for 0, a SettingItem for 1, a DeviceProfile
     * for 2, and an AppConfig.Camera.ApiType otherwise. A mismatched object throws
     * ClassCastException. Every branch returns Unit.
     */
    override fun invoke(o1: Any?): Any? {
        with(activity) {
            return when (type) {
                0 -> {
                    val popupView = o1 as BasePopupView
                    // The popup is dismissed first. Then MainActivity starts in a new, cleared
                    // task, and finishAffinity closes this activity along with the others of its
                    // affinity.
                    popupView.dismiss()
                    val intent = Intent(activity, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    activity.startActivity(intent)
                    activity.finishAffinity()
                    Unit
                }

                1 -> {
                    val item = o1 as SettingItem
                    when (item.type) {
                        SettingItemType.ACCOUNT -> {
                            val accountManager = activity.accountManager
                            // A logged-in user is sent to the profile screen; anyone else is sent
                            // to the login screen.
                            if (accountManager.isLoggedIn()) {
                                startActivity(
                                    Intent(
                                        activity,
                                        UserInfoActivity::class.java
                                    )
                                )
                            } else {
                                startActivity(
                                    Intent(
                                        activity,
                                        LoginActivity::class.java
                                    )
                                )
                            }
                        }

                        SettingItemType.TRANSLATE -> {
                            val selectionListIntent = Intent(activity, SelectionListActivity::class.java)
                            // If MMKV cannot be obtained, the key is missing or the saved code is
                            // unknown, the language falls back to AppLanguage.detectDeviceLanguage().
                            val appContext = try {
                                MMKV.defaultMMKV()
                            } catch (exception: Exception) {
                                null
                            }
                            val currentLanguage = if (appContext == null) {
                                AppLanguage.detectDeviceLanguage()
                            } else {
                                val savedCode = appContext.getString("selected_language", null)
                                if (savedCode != null) {
                                    AppLanguage.findLanguageByCode(savedCode) ?: AppLanguage.detectDeviceLanguage()
                                } else {
                                    AppLanguage.detectDeviceLanguage()
                                }
                            }
                            // The picker offers every AppLanguage value in declaration order, each
                            // as a SelectionItem of its code and display name.
                            val availableLanguages = AppLanguage.values().asList()
                            val languageItems = ArrayList<SelectionItem>(availableLanguages.size)
                            val languageIterator = availableLanguages.iterator()
                            while (languageIterator.hasNext()) {
                                val languageOption = languageIterator.next()
                                languageItems.add(SelectionItem(languageOption.code, languageOption.displayName))
                            }
                            selectionListIntent.putExtra("extra_title", activity.getString(R.string.language_settings))
                            selectionListIntent.putParcelableArrayListExtra("extra_items", ArrayList(languageItems))
                            // The current language code is passed as the preselected id. Because
                            // the launch goes through activity.permissionLauncher, the picker's
                            // result arrives at whatever callback that launcher was registered
                            // with.
                            selectionListIntent.putExtra("extra_selected_id", currentLanguage.code)
                            selectionListIntent.putExtra("extra_result_key", "language_selection")
                            activity.permissionLauncher.launch(selectionListIntent)
                        }

                        SettingItemType.WATERMARK -> {
                            // If the analytics instance is missing, the tap throws
                            // IllegalStateException before the watermark screen opens. Opening
                            // this screen therefore depends on analytics having been set up.
                            val trackerInstance = TaiCameraAnalytics.instance ?: throw IllegalStateException("TaiCameraAnalytics has not been initialized. Make sure Hilt is properly configured.")
                            trackerInstance.trackButtonClick(
                                mapOf("entry" to "more_setting")
                            )
                            val intent = Intent(activity, WatermarkSettingsActivity::class.java).apply {
                                // The screen gets extra_start_in_video set to false.
                                putExtra("extra_start_in_video", false)
                            }
                            activity.startActivity(intent)
                        }

                        SettingItemType.UserAgreement -> {
                            // Both legal pages open in WebViewActivity with the same URL and
                            // KEY_TITLE extras. Only the URL source and the title string differ
                            // between them.
                            val webUrl = DeviceStore.getUserAgreementUrl()
                            val pageTitle = activity.getString(R.string.user_agreement)
                            val webIntent = Intent(activity, WebViewActivity::class.java).apply {
                                putExtra("URL", webUrl)
                                putExtra("KEY_TITLE", pageTitle)
                            }
                            activity.startActivity(webIntent)
                        }

                        SettingItemType.PrivacyPolicy -> {
                            val webUrl = DeviceStore.getPrivacyPolicyUrl()
                            val pageTitle = activity.getString(R.string.privacy_policy)
                            val webIntent = Intent(activity, WebViewActivity::class.java).apply {
                                putExtra("URL", webUrl)
                                putExtra("KEY_TITLE", pageTitle)
                            }
                            activity.startActivity(webIntent)
                        }

                        SettingItemType.UnityName -> {
                            val advertisingHandlers = DeviceStore.advertisingHandlers
                            // This uses the same fallback as the translation row: no MMKV, no
                            // saved code or an unknown code all give the device language.
                            val appContext = try {
                                MMKV.defaultMMKV()
                            } catch (exception: Exception) {
                                null
                            }
                            val currentLanguage = if (appContext == null) {
                                AppLanguage.detectDeviceLanguage()
                            } else {
                                val savedCode = appContext.getString("selected_language", null)
                                if (savedCode != null) {
                                    AppLanguage.findLanguageByCode(savedCode) ?: AppLanguage.detectDeviceLanguage()
                                } else {
                                    AppLanguage.detectDeviceLanguage()
                                }
                            }
                            val languageCode = currentLanguage.code
                            // The region code is used as the prefix with no separator added. For a
                            // prefix ending in a slash and a language whose code is en, the page
                            // is the prefix followed by
                            // h5/sharinglist/index.html?language=en&theme=black.
                            val webUrl = "${RegionInfo.getRegionCode()}h5/sharinglist/index.html?language=$languageCode&theme=black"
                            val pageTitle = activity.getString(R.string.mine_setting_sharing_list)
                            val intent = Intent(activity, WebViewActivity::class.java).apply {
                                putExtra("URL", webUrl)
                                putExtra("KEY_TITLE", pageTitle)
                            }
                            activity.startActivity(intent)
                        }

                        SettingItemType.AboutApp -> {
                            startActivity(
                                Intent(
                                    activity,
                                    AboutActivity::class.java
                                )
                            )
                        }

                        // The version row is display only; tapping it does nothing.
                        SettingItemType.VERSION -> Unit

                        SettingItemType.FEEDBACK -> {
                            startActivity(
                                Intent(
                                    activity,
                                    FeedbackActivity::class.java
                                )
                            )
                        }
                    }
                    Unit
                }

                2 -> {
                    val utcDateText = o1 as DeviceProfile
                    // The title and message are fixed English strings, while the button text comes
                    // from resources.
                    utcDateText.name = "Camera API / Mode Changed"
                    utcDateText.address = "Settings have been updated. The app needs to restart to apply changes."
                    // tag is the confirm button's text.
                    utcDateText.tag = activity.getString(R.string.restart_now)
                    // The confirm action is a type 0 handler, which dismisses the popup and
                    // restarts the app.
                    utcDateText.primaryKey = MineActionHandler(activity, 0)
                    Unit
                }

                else -> {
                    val apiType = o1 as AppConfig.Camera.ApiType
                    // The new API type is set before the dialog appears. The change therefore
                    // stands even when the dialog is dismissed without restarting.
                    AppConfig.Camera.apiType = apiType
                    // The dialog's configuration callback is the invoke of a type 2 handler, which
                    // fills in the texts and the restart action.
                    val dialog = AlertPop(activity, MineActionHandler(activity, 2)::invoke)
                    dialog.getContext()
                    dialog.popupInfo = PopupConfig().apply {
                        // Back press and an outside touch both dismiss the popup, which skips the
                        // restart.
                        isDismissOnBackPressed = true
                        isDismissOnTouchOutside = true
                        autoDismiss = true
                        atView = null
                        hasStatusBar = true
                        hasNavigationBar = true
                        isRequestFocus = true
                        isDarkTheme = false
                        autoFocusEditText = true
                    }
                    dialog.show()
                    Unit
                }
            }
        }
    }
}
