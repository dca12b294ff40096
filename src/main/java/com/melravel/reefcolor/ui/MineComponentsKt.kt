/*
 * Draws the Mine settings screen in Jetpack Compose, along with the rows and cards it is built
 * from. MineActivityScreen wraps the content in a titled Page with a back action and runs a
 * location permission check when it enters composition. MineScreen reads stored preferences and
 * account details into remembered state, refreshes part of that state on resume and when
 * refreshKey changes, and hands all the state holders to a LazyColumn builder. The rows are
 * stateless except CameraApiRow: each one shows the value it is given and reports taps through
 * callbacks, so the caller must pass a new value back before the display changes.
 */
@file:JvmName("MineComponentsKt")

package com.melravel.reefcolor.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.melravel.reefcolor.AppConfig
import com.melravel.reefcolor.ProfileHeaderContent
import com.melravel.reefcolor.R
import com.melravel.reefcolor.ui.account.Page
import account.AccountManager as CameraWrapper
import app.camera2.CameraSettings
import app.device.MmkvHolder
import theme.ReefColors

/**
 * A controlled toggle that keeps no checked state of its own. A tap only reports the opposite of
 * checked to onCheckedChange, so the thumb moves only after the caller passes the new value back
 * in.
 */
@JvmName("customSwitch")
@Composable
fun CustomSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier
) {
    val thumbSize = 20.dp
    val padding = 2.dp
    val containerWidth = 40.dp
    val containerHeight = 24.dp
    
    // The thumb's left offset in dp, animated over 200 ms. When checked it is 40 - 20 - 2 = 18, so
    // the 20dp thumb ends at 38 and leaves the same 2dp gap on the right as on the left. When
    // unchecked it is 2.
    val animatedThumbOffset by animateFloatAsState(
        targetValue = if (checked) containerWidth.value - thumbSize.value - padding.value else padding.value,
        animationSpec = tween(200)
    )
    
    // A 999dp radius is more than half the 24dp height, so both ends of the track become full
    // semicircles. Clip and background use the same shape, so the tap ripple follows the fill.
    Box(
        modifier = modifier
            .width(containerWidth)
            .height(containerHeight)
            .clip(RoundedCornerShape(999.dp))
            .background(
                color = if (checked) ReefColors.switchOnColor else ReefColors.switchOffColor,
                shape = RoundedCornerShape(999.dp)
            )
            .clickable { onCheckedChange(!checked) },
        contentAlignment = Alignment.CenterStart
    ) {
        // CenterStart centres the 20dp thumb vertically in the 24dp track, leaving 2dp above and
        // below. The offset only moves it sideways, so a change to containerWidth, thumbSize or
        // padding must keep the offset formula above consistent.
        Box(
            modifier = Modifier
                .offset(x = animatedThumbOffset.dp)
                .size(thumbSize)
                .clip(CircleShape)
                .background(ReefColors.thumbColor)
        )
    }
}
/**
 * Only the switch reacts to taps; the icon and label do not. The 16dp spacer plus the 16dp row
 * padding places the icon 32dp from the edge, the same as in the other rows.
 */
@JvmName("locationRecordingRow")
@Composable
fun LocationRecordingRow(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val context = LocalContext.current
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Spacer(modifier = Modifier.width(16.dp))
        Image(
            painter = painterResource(id = R.drawable.ic_location_gear),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(ReefColors.iconTint)
        )
        Spacer(modifier = Modifier.width(12.dp))
        // The weight of 1 gives the label all the leftover width, which pushes the switch to the
        // end of the row.
        Text(text = context.getString(R.string.photo_location_recording), modifier = Modifier.weight(1f), color = ReefColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        CustomSwitch(checked = checked, onCheckedChange = onCheckedChange, modifier = Modifier)
    }
}
/**
 * The LaunchedEffect keyed on Unit runs checkLocationPermission once each time this composable
 * enters composition. It does not run again on recomposition.
 */
@JvmName("mineActivityScreen")
@Composable
fun MineActivityScreen(activity: MineActivity, cameraWrapper: CameraWrapper, refreshKey: Int, onBackClick: () -> Unit, onSettingClick: (SettingItem) -> Unit) {
    val cameraSettings = CameraSettings.lock.getInstance()
    LaunchedEffect(Unit) {
        checkLocationPermission(activity)
    }
    // Page receives the title and the back action. The lambda builds the screen content from the
    // wrapper, refresh key, click handler and activity, then calls it with the value Page
    // supplies.
    Page(stringResource(R.string.mine), onBackClick) {
        MineScreenContent(cameraWrapper, refreshKey, onSettingClick, activity)(it)
    }
}
/**
 * Reads its values once into remembered state and then keeps them current in three ways. A
 * refreshKey change re-reads login state and display name, resuming re-reads the shutter settings
 * and account values, and a change of the stored location flag reruns the permission effect.
 */
@JvmName("mineScreen")
@Composable
fun MineScreen(
    cameraWrapper: CameraWrapper,
    refreshKey: Int,
    onSettingClick: (SettingItem) -> Unit,
    isLoggedIn: Boolean,
    hasLocationPermission: Boolean,
    onRequestPermission: (String, (Boolean) -> Unit) -> Unit,
    onCaptureModeChange: (Int) -> Unit
) {
    val context = LocalContext.current
    val cameraSettings = CameraSettings.lock.getInstance()
    // These remember calls have no keys, so the store is read only on first composition; after
    // that the screen sees new values only when something assigns these state holders. The
    // defaults are location recording off, shutter sound on, sound type 0 and capture mode 0.
    val locationRecordingState = remember { mutableStateOf(MmkvHolder.mmkvStore.getBoolean("location_recording_enabled", false)) }
    var locationRecording by locationRecordingState
    val shutterSoundState = remember { mutableStateOf(MmkvHolder.mmkvStore.getBoolean("shutter_sound_enabled", true)) }
    var shutterSound by shutterSoundState
    val shutterSoundTypeState = remember { mutableStateOf(MmkvHolder.mmkvStore.getInt("shutter_sound_type", 0)) }
    var shutterSoundType by shutterSoundTypeState
    val captureModeState = remember { mutableStateOf(MmkvHolder.mmkvStore.getInt("capture_mode", 0)) }
    // These two hold the wrapper's isLoggedIn result and display name. After the first read, only
    // the refreshKey effect and the resume observer update them.
    val currentCameraInfoState = remember { mutableStateOf(cameraWrapper.isLoggedIn()) }
    var currentCameraInfo by currentCameraInfoState
    val bindCameraInfoState = remember { mutableStateOf(cameraWrapper.getDisplayName()) }
    var bindCameraInfo by bindCameraInfoState
    // Runs on first composition and again each time refreshKey changes, so a caller forces a
    // reload of login state and display name by passing a different key. Passing an equal key does
    // nothing.
    LaunchedEffect(refreshKey) {
        currentCameraInfo = cameraWrapper.isLoggedIn()
        bindCameraInfo = cameraWrapper.getDisplayName()
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Reload the stored values whenever the screen comes back to the foreground
    DisposableEffect(lifecycleOwner) {
        // Only these four values are refreshed on resume (ShutterSoundObserver); captureMode and
        // locationRecording keep what was last assigned to them. Disposing removes the observer, so
        // a screen that has left composition no longer writes this state.
        LifecycleObserverEffect(lifecycleOwner, cameraSettings, cameraWrapper, shutterSoundState, shutterSoundTypeState, currentCameraInfoState, bindCameraInfoState)(this) as DisposableEffectResult
    }
    // The key is read from the store on every recomposition, and the effect restarts only when the
    // stored flag differs from the value it last ran with. hasLocationPermission is not a key, so
    // a permission change alone does not restart the effect. The callback writes whatever value
    // the effect reports into locationRecording.
    LaunchedEffect(MmkvHolder.mmkvStore.getBoolean("location_recording_enabled", false)) {
        mineScreenPermissionEffect(hasLocationPermission, context, cameraSettings) { locationRecording = it }
    }
    Column(modifier = Modifier.fillMaxSize().background(ReefColors.pageBackground), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // MineLazyListContent adds the header, cards and spacers as separate items; the bottom
        // padding keeps the last card clear of the screen edge.
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 32.dp)) {
            MineLazyListContent(isLoggedIn, onSettingClick as (Any?) -> Any?, currentCameraInfoState, bindCameraInfoState, context, hasLocationPermission, onRequestPermission as (Any?, Any?) -> Any?, cameraSettings, onCaptureModeChange as (Any?) -> Any?, locationRecordingState, shutterSoundState, shutterSoundTypeState, captureModeState).invoke(this)
        }
    }
}
/**
 * The whole card is the click target. Its colour equals the page background used by MineScreen, so
 * on that page only the 4dp elevation shadow marks its edges.
 */
@Composable
fun ProfileHeader(isLoggedIn: Boolean, userName: String, onClick: () -> Unit) {
    val context = LocalContext.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clickable { onClick() },
        shape = RoundedCornerShape(12.dp),
        backgroundColor = ReefColors.pageBackground,
        elevation = 4.dp
    ) {
        ProfileHeaderContent(context, userName, isLoggedIn)
    }
}
/**
 * clickable is applied before padding, so the padded margin around the content also takes taps.
 */
@JvmName("settingItemRow")
@Composable
fun SettingItemRow(item: SettingItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.width(16.dp))
        // With no iconRes, both the icon and its 12dp spacer are dropped, so the title starts 24 +
        // 12 = 36dp further left than in rows that have an icon.
        item.iconRes?.let { iconResId ->
            Image(
                painter = painterResource(id = iconResId),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(ReefColors.iconTint)
            )
            Spacer(modifier = Modifier.width(12.dp))
        }
        // The weighted column takes the leftover width, which keeps the arrow at the far end
        // however long the title is.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.title,
                color = ReefColors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }
        Icon(
            imageVector = Icons.Default.KeyboardArrowRight,
            contentDescription = "进入",
            modifier = Modifier.size(20.dp),
            tint = ReefColors.arrowColor
        )
    }
}
/**
 * Stacks rows inside one rounded card. cardColor sets the card apart from the page, and the 16dp
 * horizontal padding matches ProfileHeader so the cards line up.
 */
@JvmName("settingsGroupCard")
@Composable
fun SettingsGroupCard(content: @Composable () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        backgroundColor = ReefColors.cardColor,
        elevation = 4.dp
    ) {
        // A card holds several rows, stacked one under another.
        Column {
            content()
        }
    }
}
/**
 * Same layout as LocationRecordingRow, with the shutter icon and label instead. The row itself is
 * not clickable; only the switch is.
 */
@JvmName("shutterSoundRow")
@Composable
fun ShutterSoundRow(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val context = LocalContext.current
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Spacer(modifier = Modifier.width(16.dp))
        Image(
            painter = painterResource(id = R.drawable.mine_shutter_sound_icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(ReefColors.iconTint)
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(text = context.getString(R.string.shutter_sound), modifier = Modifier.weight(1f), color = ReefColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        CustomSwitch(checked = checked, onCheckedChange = onCheckedChange, modifier = Modifier)
    }
}
/**
 * The camera API in use (AppConfig.Camera.apiType); a tap hands the other back end to [onChange],
 * which keeps it and asks to restart the camera screen on it.
 */
@Composable
fun CameraApiRow(initialApiType: AppConfig.Camera.ApiType, onChange: (AppConfig.Camera.ApiType) -> Unit) {
    // The row shows the last choice, kept even when the restart is put off.
    var apiType by remember { mutableStateOf(initialApiType) }
    // The back end a tap switches to: CAMERAX leads to CAMERA2, and any other value leads to
    // CAMERAX.
    val other = if (apiType == AppConfig.Camera.ApiType.CAMERAX) AppConfig.Camera.ApiType.CAMERA2 else AppConfig.Camera.ApiType.CAMERAX
    // The local state is set before onChange runs, so the label flips at once no matter what the
    // callback does.
    Row(modifier = Modifier.fillMaxWidth().clickable { apiType = other; onChange(other) }.padding(horizontal = 16.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        // 52dp equals the other rows' 16dp spacer, 24dp icon and 12dp gap, so this label lines up
        // with their titles even though the row has no icon.
        Spacer(modifier = Modifier.width(52.dp))
        Text(text = "Camera API", modifier = Modifier.weight(1f), color = ReefColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        // Only CAMERA2 is shown as Camera2; every other value is shown as CameraX, which matches
        // how other is chosen.
        Text(text = if (apiType == AppConfig.Camera.ApiType.CAMERA2) "Camera2" else "CameraX", modifier = Modifier.padding(end = 4.dp), color = ReefColors.textSecondary, fontSize = 14.sp)
    }
}
/**
 * Shows the current shutter sound type and reports taps without a value. Picking the next type is
 * up to whoever supplies onClick.
 */
@JvmName("shutterSoundTypeRow")
@Composable
fun ShutterSoundTypeRow(type: Int, onClick: () -> Unit) {
    val context = LocalContext.current
    // 1 maps to soft and 2 to classic. 0, the stored default, falls to mechanical, and so does any
    // other number, so a stored 3 also reads mechanical.
    val text = when (type) {
        1 -> context.getString(R.string.shutter_sound_mode_soft)
        2 -> context.getString(R.string.shutter_sound_mode_classic)
        else -> context.getString(R.string.shutter_sound_mode_mechanical)
    }
    // Unlike ShutterSoundRow, the whole row is the tap target here. clickable comes before
    // padding, so the padded edges respond as well.
    Row(modifier = Modifier.fillMaxWidth().clickable { onClick()}.padding(horizontal = 16.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Spacer(modifier = Modifier.width(16.dp))
        Image(
            painter = painterResource(id = R.drawable.mine_shutter_sound_icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(ReefColors.iconTint)
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(text = context.getString(R.string.shutter_sound_mode), modifier = Modifier.weight(1f), color = ReefColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        Text(text = text, modifier = Modifier.padding(end = 4.dp), color = ReefColors.textSecondary, fontSize = 14.sp)
        Icon(
            imageVector = Icons.Default.KeyboardArrowRight,
            contentDescription = "进入",
            modifier = Modifier.size(20.dp),
            tint = ReefColors.arrowColor
        )
    }
}
