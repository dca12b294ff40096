package app.insets

import android.view.View
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat
import com.melravel.reefcolor.base.BaseActivity
import com.melravel.reefcolor.base.BaseFragment

// Mode 0 pads an activity's view by the system bars; any other mode is the fragment variant, which leaves the view as it is.
class InsetsPaddingListener(val target: Any, val mode: Int) : View.OnApplyWindowInsetsListener {
    /**
     * The insets are returned unconsumed, so child views still receive them after this padding is
     * applied.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        when (mode) {
            0 -> {
                // Mode 0 requires target to be a BaseActivity or the cast throws; non-web-view
                // activities keep their padding.
                if ((target as BaseActivity<*>).isWebViewActivity) {
                    val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    v.setPadding(
                        systemBarsInsets.left,
                        systemBarsInsets.top,
                        systemBarsInsets.right,
                        systemBarsInsets.bottom
                    )
                }
            }
            else -> target as BaseFragment<*>
        }
        return insets
    }
}
