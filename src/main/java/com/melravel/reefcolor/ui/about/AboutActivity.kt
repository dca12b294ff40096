/*
 * Shows the About screen with Compose. AboutScreen creates the tap counters, a dev-mode flag read
 * from MMKV and a launcher that creates a text document, and passes them to AboutScreenContent,
 * which draws the screen and handles the taps. onCreate sets this content, and back navigation
 * finishes the activity.
 */
package com.melravel.reefcolor.ui.about

import android.os.Bundle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.callbacks.AboutScreenContent
import app.callbacks.SwitchCallback
import com.melravel.reefcolor.R
import com.melravel.reefcolor.ui.account.Page
import app.device.MmkvHolder
import dagger.hilt.android.AndroidEntryPoint
import filelog.LogFileExporter
import java.io.File

/**
 * 关于界面
 */
@AndroidEntryPoint
class AboutActivity : Hilt_AboutActivity() {

    companion object {
        const val INITIAL_COUNT = 0
    }

    @Composable
    fun AboutScreen(
        onNavigateBack: () -> Unit
    ) {
        val context = LocalContext.current
        // The counters start at INITIAL_COUNT and survive recomposition through remember, but they
        // reset when the activity is recreated.
        val versionClickCount = remember { mutableIntStateOf(INITIAL_COUNT) }
        val logcatClickCount = remember { mutableIntStateOf(INITIAL_COUNT) }
        val devModeClickCount = remember { mutableIntStateOf(INITIAL_COUNT) }
        // The flag is read from MMKV once, on first composition, and later changes in storage show
        // only if this state is written.
        val devModeUnlocked = remember {
            mutableStateOf(
                MmkvHolder.mmkvStore.decodeBool(
                    "key_enable_camera_x_stabilization",
                    false
                )
            )
        }
        val timberFile = remember {
            File(context.filesDir, "timber_redirect.txt")
        }
        val exportLogsRepository = LogFileExporter
        // The user picks where the plain-text file goes; the chosen Uri, null if cancelled, goes
        // to a SwitchCallback built with 0, the exporter and the context.
        val exportLogsLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.CreateDocument("text/plain")
        ) { uri ->
            SwitchCallback(0, exportLogsRepository, context)(uri)
        }

        // AboutScreenContent returns a function that is called with the padding supplied by Page.
        Page(
            title = stringResource(R.string.menu_about),
            onBackClick = onNavigateBack
        ) { paddingValues ->
            AboutScreenContent(
                context = context,
                activity = this@AboutActivity,
                devTapCount = devModeClickCount,
                settings = exportLogsRepository,
                launcher = exportLogsLauncher,
                versionTapCount = versionClickCount,
                logoTapCount = logcatClickCount,
                devModeVisible = devModeUnlocked
            )(paddingValues)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AboutScreen(onNavigateBack = { finish() })
        }
    }
}
