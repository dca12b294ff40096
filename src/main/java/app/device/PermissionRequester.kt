/*
 * Requests the camera or microphone runtime permission for an activity. When the permission is
 * already granted, the caller's callback runs at once. Otherwise a top tips popup is shown, and a
 * PhotoCapture of kind 0 or 1 receives the PermissionRequest result; it holds that popup and the
 * callback, dismisses the popup and forwards the outcome. Permission objects are looked up in
 * PermissionCache, and are created and stored there on first use.
 */
package app.device

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.base.IPermission
import com.hjq.permissions.permission.common.StandardDangerousPermission
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.melravel.reefcolor.ui.PermissionTipsPop
import permission.PermissionRequest
import permissionlist.PermissionCache
import com.lxj.xpopup.core.PopupInfo as PopupOptions
import kotlin.Function2 as SuspendAction
import kotlin.Function1 as ValueCallback

class PermissionRequester {

    companion object {
        @Volatile
        var instance: PermissionRequester? = null

        /**
         * 创建显示在顶部的 PermissionTipsPop 实例。
         */
        @JvmStatic
        fun createTipsPop(textId: Int, context: Context): PermissionTipsPop {
            // Positioned at the top, dismissable by back press or outside touch, and passes
            // touches through to what lies beneath.
            val config = PopupOptions().apply {
                isDismissOnBackPressed = true
                isDismissOnTouchOutside = true
                isClickThrough = true
                isAnimationEnabled = true
                isRequestFocus = true
                isDestroyOnDismiss = false
                hasShadowBg = true
                popupPosition = PopupPosition.Top
                isTouchThrough = true
            }

            val pop = PermissionTipsPop(context, textId)
            // Set after construction, replacing the popup's own PopupInfo with this configuration.
            pop.popupInfo = config
            return pop
        }

        /**
         * Opens this app's system settings page, where permissions denied for good can be granted.
         */
        @JvmStatic
        fun openSettings(activity: Activity, permissions: List<String>) {
            XXPermissions.startPermissionActivity(activity, permissions)
        }
    }

    fun requestCameraPermission(activity: FragmentActivity, callback: SuspendAction<Any?, Any?, Any?>) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The second argument is false only on this path; results that come through
            // PhotoCapture pass true, so the caller can tell whether a request was made.
            callback.invoke(true, false)
            return
        }
        val tipsPop: BasePopupView = createTipsPop(4, activity)
        tipsPop.show()

        // Slots: first is this requester, second the activity, third the popup and fourth the
        // callback; kind 0 selects the two-argument callback path.
        val permissionCallback = PhotoCapture(this, activity, tipsPop, callback, 0)
        val request = PermissionRequest(activity)
        // Reusing the cached object keeps one IPermission per permission string across calls.
        var permission: IPermission? = PermissionCache.get(Manifest.permission.CAMERA)
        if (permission == null) {
            permission = StandardDangerousPermission(Manifest.permission.CAMERA, null, 23)
            PermissionCache.cache.put(Manifest.permission.CAMERA, permission)
        }
        request.add(permission)
        request.request(permissionCallback)
    }

    fun requestMicrophonePermission(activity: FragmentActivity, callback: ValueCallback<Any?, Any?>) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // Single-argument callback: it gets true here, and the granted flag or false from
            // PhotoCapture's kind-1 handling.
            callback.invoke(true)
            return
        }
        val tipsPop: BasePopupView = createTipsPop(5, activity)
        tipsPop.show()

        // Kind 1 falls into the else branches of onGranted and onDenied, which invoke the
        // single-argument callback.
        val permissionCallback = PhotoCapture(this, activity, tipsPop, callback, 1)
        val request = PermissionRequest(activity)
        var permission: IPermission? = PermissionCache.get(Manifest.permission.RECORD_AUDIO)
        if (permission == null) {
            permission = StandardDangerousPermission(Manifest.permission.RECORD_AUDIO, null, 23)
            PermissionCache.cache.put(Manifest.permission.RECORD_AUDIO, permission)
        }
        request.add(permission)
        request.request(permissionCallback)
    }
}
