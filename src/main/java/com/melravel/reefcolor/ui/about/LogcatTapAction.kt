/*
 * Counts taps in a Compose int state, and on exactly the 20th tap flips the stored logcat
 * preference in a coroutine, shows a toast and resets the count.
 */
package com.melravel.reefcolor.ui.about

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import com.melravel.reefcolor.data.LogPreferencesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Counts taps; the 20th tap toggles the logcat setting.
 */
class LogcatTapAction(
    private val scope: CoroutineScope,
    private val clickCount: MutableIntState,
    private val logcatRepository: LogPreferencesManager,
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        clickCount.intValue++
        if (clickCount.intValue == 20) {
            // 切换并保存 Logcat 开关状态
            scope.launch {
                // The current stored value is read synchronously and its inverse is saved.
                val enabled = !logcatRepository.getLogEnabledSync()
                logcatRepository.saveLogEnabled(enabled)
                Toast.makeText(
                    context,
                    if (enabled) "Logcat enabled" else "Logcat disabled",
                    Toast.LENGTH_SHORT
                ).show()
                // The reset runs only after the save and toast, so another 20 taps are needed to
                // toggle again.
                clickCount.intValue = 0
            }
        }
    }
}
