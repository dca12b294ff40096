/*
 * Closes both the popup it is given and the stored PermissionTipsPop. Every mode value, including
 * those outside 0 to 3, runs the same dismiss step.
 */
package app.device

import com.lxj.xpopup.core.BasePopupView
import com.melravel.reefcolor.ui.PermissionTipsPop
import kotlin.Function1 as ValueCallback

class PopDismissAction(val popView: PermissionTipsPop, val mode: Int) : ValueCallback<Any?, Any?> {
    private fun invoke(p1: BasePopupView) {
        p1.dismiss()
        popView.dismiss()
    }

    /**
     * The argument must be a BasePopupView, or the cast throws.
     */
    override fun invoke(p1: Any?): Any {
        return when(mode){
            0 -> invoke(p1 as BasePopupView)
            1 -> invoke(p1 as BasePopupView)
            2 -> invoke(p1 as BasePopupView)
            3 -> invoke(p1 as BasePopupView)
            else -> invoke(p1 as BasePopupView)
        }
    }
}
