/*
 * Runs the given action only when a switch is turned on while pressed, and re-evaluates the
 * popup's next-step button after every checked change.
 */
package app.permission

import android.widget.CompoundButton
import com.melravel.reefcolor.ui.permission.PermissionsPop

class PermissionToggleListener(
    private val action: () -> Any?,
    private val permissionsPop: PermissionsPop
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked && buttonView.isPressed) {
            action.invoke()
        }
        permissionsPop.updateNextStepButton()
    }
}
