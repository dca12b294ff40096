package app.permission

import android.content.DialogInterface
import com.melravel.reefcolor.ui.permission.PermissionsPop

/** Drops the popup's reference to the dialog once it is dismissed. */
class DismissListener(private val popup: PermissionsPop) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        popup.alertDialog = null
    }
}
