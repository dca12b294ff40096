/*
 * Handles two events for its host activity: a returned activity result and a bottom navigation
 * tap. An OK result tagged "language_selection" with a known language code opens a popup bound to
 * that language. A navigation tap moves the host's view pager to page 0 or 1. The single activity
 * field is cast to MineActivity on the result path and to DevicePageActivity on the navigation
 * path, so each path needs its host to be that type.
 */
package com.melravel.reefcolor.ui

import android.app.Activity
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.android.material.navigation.NavigationBarView
import com.melravel.reefcolor.AlertPop
import com.melravel.reefcolor.R
import com.melravel.reefcolor.utils.AppLanguage
import com.lxj.xpopup.core.PopupInfo

internal class ActivityNavCallback(private val activity: ComponentActivity) : NavigationBarView.OnItemSelectedListener, ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            // Putting the literal first makes this false when data is null or lacks "result_key",
            // so every other result is ignored.
            if ("language_selection" == data?.getStringExtra("result_key")) {
                val selectedLanguageId = data?.getStringExtra("selected_id")
                if (selectedLanguageId != null) {
                    // A code that is not found gives null, and no popup is shown.
                    val language = AppLanguage.findLanguageByCode(selectedLanguageId)
                    if (language != null) {
                        // If the host is not a MineActivity, this cast throws a
                        // ClassCastException.
                        val act = activity as MineActivity
                        // The popup gets the handler's invoke as a bound reference, so its
                        // callback always refers to the language chosen here.
                        val dialog = AlertPop(act, LanguageDialogHandler(act, language)::invoke)

                        val config = PopupInfo()
                        config.isDismissOnBackPressed = true
                        config.isDismissOnTouchOutside = true
                        config.autoDismiss = true
                        config.atView = null
                        config.hasShadowBg = true
                        config.isRequestFocus = true
                        config.hasStatusBar = true
                        config.isDarkTheme = false
                        config.hasNavigationBar = true
                        // The config is assigned before show() so it is already in place when the
                        // popup is displayed.
                        dialog.popupInfo = config
                        dialog.show()
                    }
                }
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val itemId = item.getItemId()

        // Get pager reference from BaseActivity
        val basePageActivity = activity as DevicePageActivity
        // This cast throws if the host is not a DevicePageActivity.
        val binding = basePageActivity.viewBinding

        if (itemId == R.id.nav_camera) {
            // Switch to Camera page (index 0)
            binding.viewPager.currentItem = 0
            return true
        } else if (itemId == R.id.nav_gallery) {
            // Returning false leaves the gallery item unselected and the pager where it was.
            return false
        } else if (itemId == R.id.nav_inspirations) {
            // Switch to Inspirations page (index 1)
            binding.viewPager.currentItem = 1
            return true
        }
        // Any other menu id is also rejected without changing the page.
        return false
    }
}
