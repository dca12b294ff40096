package app.insets

import com.melravel.reefcolor.base.BaseComponentActivity

// BaseComponentActivity's account hooks: type 0 runs onBeforeSetup when the account turns
// invalid, any other type runs onAfterSetup when the profile is updated.
class ActivityCallback(val activity: BaseComponentActivity, val type: Int) : () -> Any? {
    override fun invoke(): Any? {
        if (type == 0) activity.onBeforeSetup() else activity.onAfterSetup()
        return Unit
    }
}
