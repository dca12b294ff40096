/*
 * Logs a debug line when the permission-denied dialog appears; nothing else happens.
 */
package app.permission

import android.content.DialogInterface
import app.logging.RenderRegistry

class ShowListener : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        RenderRegistry.logger.debug("permission denied dialog onShow")
    }
}
