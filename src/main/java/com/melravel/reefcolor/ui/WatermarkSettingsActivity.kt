/*
 * Activity that shows the watermark settings Compose screen and tells it, through an intent extra,
 * whether to open in video mode.
 */
package com.melravel.reefcolor.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import com.melravel.reefcolor.base.BaseComponentActivity

class WatermarkSettingsActivity : BaseComponentActivity() {

    /**
     * Lazy, so the WatermarkSettingsManager is made only after the activity exists.
     */
    @JvmField
    val helperDelegate: Lazy<Any?> = lazy(WatermarkActivityAction(this, 0))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null intent and a missing extra both give false.
        val startInVideo = intent?.getBooleanExtra("extra_start_in_video", false) ?: false
        // The lambda passes this activity, so the screen can reach helperDelegate once composition
        // runs.
        setContent { WatermarkSettingsContent(this, startInVideo, 0).invoke(currentComposer, 0) }
    }
}
