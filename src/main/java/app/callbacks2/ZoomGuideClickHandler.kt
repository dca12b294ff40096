/*
 * Closes a guide popup and then calls one of its callbacks, onEnableClick for case 0 and
 * onFirstShow otherwise. The view argument is ignored.
 */
package app.callbacks2

import com.melravel.reefcolor.ui.components.ZoomLightMultiControlGuidePopup
import kotlin.Function1 as ValueCallback

class ZoomGuideClickHandler(private val popup: ZoomLightMultiControlGuidePopup, private val caseIndex: Int) : ValueCallback<Any?, Any?> {

    override fun invoke(view: Any?): Any {
        when (caseIndex) {
             0 -> {
                // Both paths mark the popup shown and call dismiss() before invoking the callback.
                popup.shown = true
                popup.dismiss()
                popup.onEnableClick.invoke()
            }
            
            else -> {
                popup.shown = true
                popup.dismiss()
                popup.onFirstShow.invoke()
            }
        }
        return Unit
    }
}
