/*
 * Renders the settings screen for a SettingsActivity, passing the activity's current config, the
 * given colors and a back action that finishes the activity.
 */
package com.melravel.reefcolor.ui

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class SettingsContentLambda(
    private val activity: SettingsActivity,
    private val callbacks: SettingsColors,
    private val variant : Int
) {
    /**
     * Variant 0 wraps the screen in MaterialTheme; any other value renders it in whatever theme
     * surrounds the call.
     */
    @Composable
    operator fun invoke() {
        if(variant == 0){
            MaterialTheme {
                content()
            }
        }else{
            content()
        }
    }
    @Composable
    private fun content(){
        val config = activity.config
        // Remembered per activity, so recompositions pass the same lambda.
        val navigateCallbacks = remember(activity) {
            { activity.finish() }
        }

        SettingsScreen(config,callbacks,navigateCallbacks)
    }
}
