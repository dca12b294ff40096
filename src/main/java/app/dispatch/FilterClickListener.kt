/*
 * Handles clicks in the filter selection popup: kinds 0 and 1 switch the popup to that category,
 * and any other kind opens the inspiration gallery. The gallery path closes this popup, builds a
 * PopupConfig and shows an InspirationGalleryPopupView whose callback is FilterSelectionAction
 * kind 2, so a choice made in the gallery flows back to this same popup's filter selection.
 */
package app.dispatch

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.logging.AppLog
import com.lxj.xpopup.core.PopupInfo as PopupConfig
import com.lxj.xpopup.core.BasePopupView
import com.melravel.reefcolor.ui.InspirationGalleryPopupView
import com.melravel.reefcolor.ui.filter.FilterSelectionPopup

/** Filter selection popup category/inspiration click listeners. */
class FilterClickListener(
    val popup: FilterSelectionPopup,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val p = popup
        when (kind) {
            0 -> p.switchCategory(0)
            1 -> p.switchCategory(1)
            else -> {
                val activity = p.activity
                // The gallery is shown only when the popup's activity is a FragmentActivity, but
                // the click is logged either way.
                if (activity is FragmentActivity) {
                    p.dismiss()
                    p.context
                    val config = PopupConfig()
                    config.isDismissOnBackPressed = true
                    config.isDismissOnTouchOutside = true
                    config.autoDismiss = true
                    config.atView = null
                    config.enableDrag = true
                    config.isMoveUpToKeyboard = false
                    config.isDestroyOnDismiss = true
                    config.hasShadowBg = false
                    config.hasBlurBg = false
                    val context = p.context
                    val popupView: BasePopupView = InspirationGalleryPopupView(
                        context,
                        FilterSelectionAction(p, 2),
                    )
                    popupView.popupInfo = config
                    popupView.show()
                }
                AppLog.logger.log("Inspiration button clicked")
            }
        }
    }
}
