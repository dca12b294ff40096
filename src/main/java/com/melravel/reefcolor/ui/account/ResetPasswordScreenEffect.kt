/*
 * A suspend helper for a Compose effect: when the trigger holds any non-null value, it opens the
 * verification screen with a scene chosen from isResetPassword.
 */
package com.melravel.reefcolor.ui.account

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.State

internal suspend fun resetPasswordScreenEffect(
    navigationTrigger: State<Int?>,
    context: Context,
    isResetPassword: Boolean
) {
    if (navigationTrigger.value != null) {
        // true gives "reset_password" and false gives "forgot_password"; the trigger's own value
        // is never read.
        val sceneValue = if (isResetPassword) "reset_password" else "forgot_password"
        val intent = Intent(context, VerificationActivity::class.java).apply {
            putExtra("extra_scene", sceneValue)
        }
        context.startActivity(intent)
    }
}
