package app.callbacks

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import filelog.LogFileExporter
import theme.ReefColors as ColorDefaults
import theme.ReefColors as SecondaryColors
import com.melravel.reefcolor.R
import com.melravel.reefcolor.data.LogPreferencesManager
import com.melravel.reefcolor.ui.about.AboutActivity
import com.melravel.reefcolor.ui.about.LogcatTapAction

class AboutScreenContent(
    val context: Context,
    val activity: AboutActivity,
    val logoTapCount: MutableIntState,
    val settings: LogFileExporter,
    val launcher: ManagedActivityResultLauncher<*, *>,
    val versionTapCount: MutableIntState,
    val devTapCount: MutableIntState,
    val devModeVisible: MutableState<Boolean>,
) {
    /**
     * Declared as the invoke operator so an instance can be called directly, as in
     * content(padding), inside a parent composable.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Logo slot, 64dp below the top; the column below starts at 184dp, which leaves room
            // for this 60dp-high box.
            Box(
                modifier = Modifier
                    .padding(top = 64.dp)
                    .fillMaxWidth()
                    .size(60.dp)
                    .align(Alignment.TopCenter)
            ) {
                // 定义交互源（用于控制点击反馈）
                val interactionSource = remember { MutableInteractionSource() }

                // Image 核心代码（绑定点击事件）
                Image(
                    painter = painterResource(id = R.drawable.logo),
                    contentDescription = null,  // 无障碍标签（logo可留空）
                    modifier = Modifier
                        .size(60.dp)  // 图标尺寸
                        .clip(RoundedCornerShape(12.dp))  // 圆角
                        .align(Alignment.TopCenter)
                        .background(Color.Black)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,  // 隐藏默认点击波纹
                            onClick = remember<() -> Unit>(activity, context) {
                                // The action object is built once per (activity, context) pair and
                                // wrapped in a plain lambda so clickable gets a () -> Unit.
                                // logoTapCount is not a remember key, so the same state object
                                // captured on first build keeps receiving the taps.
                                SwitchAction(
                                    activity,
                                    context,
                                    logoTapCount
                                ).let { action -> { action(); Unit } }
                            }
                        )
                )
            }
            // Horizontal padding is applied before the top padding, so the rows are inset 20dp on
            // each side and pushed 184dp down from the top of the outer box.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 20.dp)
                    .align(Alignment.TopCenter)
                    .padding(
                        top = 184.dp,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // First row: licence label on the left taking all spare width through weight(1f),
                // version text on the right acting as a hidden tap target.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // 标签
                    Text(
                        text = stringResource(id = R.string.opensourcelicense),
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 16.dp),
                        color = ColorDefaults.textPrimary,
                        fontSize = 18.sp
                    )

                    // 版本号
                    Text(
                        text = "V2.4.4(866)",
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = remember<() -> Unit>(settings, launcher) {
                                    // Built from the constructor's exporter and activity-result
                                    // launcher plus versionTapCount; the 0 argument is passed
                                    // through as is. Rebuilt only when settings or launcher
                                    // change.
                                    CameraTask(
                                        settings, launcher, 0,
                                        versionTapCount
                                    ).let { action -> { action(); Unit } }
                                }
                            ),
                        color = SecondaryColors.hint,
                        fontSize = 12.sp
                    )
                }
                // 分割线
                TabRowDefaults.Divider(
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp),
                    thickness = 1.dp,
                    color = ColorDefaults.divider
                )
                // Second row: feedback label and a contact text whose taps go through a gesture
                // handler that receives the clipboard manager.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Read from composition locals here because the gesture handler needs the
                    // clipboard manager of the current composition.
                    val clipboardManager: ClipboardManager = LocalClipboardManager.current
                    val context = LocalContext.current
                    // 标签
                    Text(
                        text = stringResource(id = R.string.opinionemail),
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 16.dp),
                        color = ColorDefaults.textPrimary,
                        fontSize = 18.sp
                    )

                    // 邮箱
                    Text(
                        text = "appdeveloper@vendor.example",
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .pointerInput(
                                Unit,
                                remember(clipboardManager) { TapGestureHandler(clipboardManager) }
                            ),
                        color = ColorDefaults.textPrimary,
                        fontSize = 12.sp
                    )

                }
                // 分割线
                TabRowDefaults.Divider(
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp),
                    thickness = 1.dp,
                    color = ColorDefaults.divider
                )
                // Third row: export-log label, which carries the log tap action, and a
                // link-coloured web address on the right.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Local counter for export-log taps; unlike the constructor counters it lives
                    // only as long as this row stays in composition and starts again at 0 after it
                    // leaves.
                    val clickCount = remember { mutableIntStateOf(0) }
                    val scope = rememberCoroutineScope()
                    val ctx = LocalContext.current
                    // Created once when the row first composes and reused across recompositions,
                    // since remember has no keys.
                    val logPreferencesManager = remember { LogPreferencesManager(ctx) }
                    // 标签
                    Text(
                        text = stringResource(id = R.string.exportlog),
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 16.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = remember(scope, logPreferencesManager, ctx) {
                                    // Passed to clickable without wrapping, so LogcatTapAction is
                                    // itself usable as a () -> Unit; it receives the row's
                                    // coroutine scope and local counter.
                                    LogcatTapAction(
                                        scope,
                                        clickCount,
                                        logPreferencesManager,
                                        ctx
                                    )
                                }
                            ),
                        color = ColorDefaults.textPrimary,
                        fontSize = 18.sp
                    )

                    // 网址
                    Text(
                        text = "www.vendor.example",
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .clickable(
                                onClick = remember<() -> Unit>(ctx) {
                                    // Built from the row's context with a 0 argument and wrapped
                                    // like the other actions. This clickable keeps the default
                                    // indication, so unlike the other tap targets it shows a
                                    // ripple.
                                    ContextLambda(
                                        ctx,
                                        0
                                    ).let { action -> { action(); Unit } }
                                }
                            ),
                        color = SecondaryColors.link,
                        fontSize = 12.sp
                    )
                }
            }

            Text(
                text = stringResource(id = R.string.copyright),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 50.dp)
                    .width(191.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = remember<() -> Unit>(context) {
                            // Uses the CameraTask constructor that takes a Context, the developer
                            // tap counter and the developer-mode flag; rebuilt only when context
                            // changes, while both state objects are captured on first build.
                            CameraTask(context, devTapCount, devModeVisible).let { action -> { action(); Unit } }
                        }
                    ),
                color = SecondaryColors.hint,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}
