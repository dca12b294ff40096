/*
 * Closes the dialog and does nothing else.
 */
package app.permission

import android.content.DialogInterface

class NegativeButtonListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
