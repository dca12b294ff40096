package app.insets

import com.lxj.xpopup.impl.LoadingPopupView
import com.melravel.reefcolor.base.BaseActivity

// BaseActivity's lambdas: type 0 builds the loading popup for its lazy; types 1 and 2 are its
// account-invalid and profile-updated hooks.
class ActivityListener(val activity: BaseActivity<*>, val type: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (type) {
            0 -> LoadingPopupView(activity)
            else -> Unit
        }
    }
}
