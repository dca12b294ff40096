/*
 * Handles an activity result for the permissions popup, with caseIndex choosing between a
 * multi-permission result and a plain switch refresh.
 */
package app.permission

import androidx.activity.result.ActivityResultCallback
import app.dispatch.CallbackTask
import logging.Logger
import com.melravel.reefcolor.ui.permission.PermissionsPop

class PermissionResultCallback(
    private val owner: PermissionsPop,
    private val caseIndex: Int
) : ActivityResultCallback<Any> {
    override fun onActivityResult(result: Any) {
        when (caseIndex) {
            0 -> {
                // The map holds every requested permission with its grant flag, and filtering on
                // false keeps only the denied ones.
                val deniedPermissions = result as Map<String?, Boolean>
                Logger.shared.debug("handlePermissionResult: $result")
                val permissionsWithResult = deniedPermissions.filterValues { !it }
                if (permissionsWithResult.isNotEmpty()) {
                    Logger.shared.debug("Denied permissions: ${permissionsWithResult.keys}")
                    // When any are denied, a CallbackTask carrying them is posted on the root view
                    // 100 ms later, so it runs after the refresh below.
                    owner.viewBinding.getRoot().postDelayed(
                        CallbackTask(1, owner, permissionsWithResult),
                        100L
                    )
                }
                owner.refreshSwitches()
                owner.updateNextStepButton()
            }
            else -> {
                owner.refreshSwitches()
            }
        }
    }
}
