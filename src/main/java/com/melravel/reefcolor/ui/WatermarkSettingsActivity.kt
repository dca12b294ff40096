package com.melravel.reefcolor.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import com.melravel.reefcolor.base.BaseComponentActivity

class WatermarkSettingsActivity : BaseComponentActivity() {

    /**
     * Lazy, so the ViewModel is fetched only after the activity exists. ViewModelProvider keeps
     * the same instance across configuration changes.
     */
    private val lazyHelper by lazy {
        ViewModelProvider(this)[AsyncHelperDelegate::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val startInVideo = intent?.getBooleanExtra("extra_start_in_video", false) ?: false
        setContent { WatermarkSettingsContent(lazyHelper, startInVideo) }
    }
}
