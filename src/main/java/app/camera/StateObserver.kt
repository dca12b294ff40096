/*
 * Adapts lifecycle observers into one class. Type 0 casts arg1 to CameraXImpl and passes the
 * value, as a CameraState, to its cameraAction. Any other type hands the value to arg1 as an
 * ActionDispatcher. A wrong type throws ClassCastException.
 */
package app.camera

import androidx.camera.core.CameraState
import androidx.lifecycle.Observer
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl
import app.callbacks.ActionDispatcher

/**
 * 统一封装的Observer类
 */
class StateObserver(private val arg1: Any?, private val type: Int) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when(type) {
            0 -> {  // 相机状态变化
                val cameraState : CameraState = o as CameraState
                (arg1 as CameraXImpl).cameraAction.invoke(cameraState)
            }
            else -> {
                (arg1 as ActionDispatcher).invoke(o)
            }
        }
    }
}
