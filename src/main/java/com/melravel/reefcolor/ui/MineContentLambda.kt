/*
 * Combines MineActivity's Compose content and a location permission gate in one class, chosen by
 * type code. Content of type 0 wraps a type 1 instance in MaterialTheme. Type 1 passes
 * MineActivityScreen the account manager, the refresh tick and two remembered callbacks.
 */
package com.melravel.reefcolor.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat
import app.render.CameraRenderHolder
import app.device.PermissionRequester
import com.hjq.permissions.permission.common.StandardDangerousPermission
import permission.PermissionRequest
import util.Permissions

/**
 * MineActivity content: type 0 wraps the screen in the theme, type 1 renders the screen.
 * As a function of (granted, onResult) it checks the location permission before reporting back.
 */
class MineContentLambda(
    private val activity: MineActivity,
    private val type: Int
) : (Any?, Any?) -> Any? {

    @Composable
    fun Content() {
        when (type) {
            0 -> {
                MaterialTheme {
                    MineContentLambda(activity, 1).Content()
                }
            }

            else -> {
                val accountManager = activity.accountManager
                // The tick is read on each composition and passed down to the screen as a plain
                // value.
                val refreshTick = activity.refreshTrigger.value

                // remember keyed on the activity keeps the same callback objects across
                // recompositions. New ones are built only when the activity instance changes.
                val distanceUnitChangeCallback = remember(activity) {
                    DeviceActionFunction(activity, 3)
                }

                val themeToggleCallback = remember(activity) {
                    MineActionHandler(activity, 1)
                }

                // The second callback is MineActionHandler type 1, which handles a tapped
                // SettingItem. Both casts assume these objects also implement the named function
                // types.
                MineActivityScreen(
                    activity,
                    accountManager,
                    refreshTick,
                    distanceUnitChangeCallback as () -> Unit,
                    themeToggleCallback as (SettingItem) -> Unit
                )
            }
        }
    }

    /**
     * o1 must be a Boolean and o2 a one-argument function, or the casts throw ClassCastException.
     * complete gets true at once when granted is false or a location permission is already held,
     * otherwise the request result through onAllGranted.
     */
    override fun invoke(o1: Any?, o2: Any?): Any? {
        val granted = o1 as Boolean
        @Suppress("UNCHECKED_CAST")
        val complete = o2 as (Any?) -> Any?
        if (granted) {
            val hasFineLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val hasCoarseLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            // Either location permission is enough. A request starts only when both are missing.
            if (!hasFineLocation && !hasCoarseLocation) {
                val requester = Permissions.manager.getAppInstance()
                val onAllGranted = { result: Boolean -> complete(result); Unit }
                // The permissions are checked again just before requesting. If either was granted
                // in the meantime, the result is true and no popup appears.
                val hasFine = ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                val hasCoarse = ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                if (hasFine || hasCoarse) {
                    onAllGranted.invoke(true)
                } else {
                    val explanationDialog = PermissionRequester.createTipsPop(7, activity)
                    explanationDialog.show()

                    // The explanation popup and onAllGranted are handed to the CameraRenderHolder
                    // that receives the request result.
                    val resultListener = CameraRenderHolder(requester, activity, explanationDialog, onAllGranted, 6)
                    val request = PermissionRequest(activity)
                    request.add(StandardDangerousPermission(Manifest.permission.ACCESS_FINE_LOCATION, null, 23))
                    request.add(StandardDangerousPermission(Manifest.permission.ACCESS_COARSE_LOCATION, null, 23))
                    request.request(resultListener)
                }
                // Returning here leaves complete to be called later from the result listener
                // rather than during this call.
                return Unit
            } else {
                complete.invoke(true)
            }
        } else {
            complete.invoke(true)
        }
        return Unit
    }
}
