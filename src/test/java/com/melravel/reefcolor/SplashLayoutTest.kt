package com.melravel.reefcolor

import android.app.Application
import android.view.LayoutInflater
import com.melravel.reefcolor.databinding.ActivitySplashBinding
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashLayoutTest {
    @Test
    fun splashLayoutBindsEveryView() {
        val context = RuntimeEnvironment.getApplication()
        val binding = ActivitySplashBinding.inflate(LayoutInflater.from(context))
        assertNotNull(binding.root)
        assertNotNull(binding.tvConfirm)
    }
}
