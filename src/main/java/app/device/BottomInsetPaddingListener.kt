/*
 * Window-insets listener that sets a view's bottom padding to the system bar inset plus a fixed
 * extra amount.
 */
package app.device

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

public class BottomInsetPaddingListener(private val extraBottomPadding: Int) :
    OnApplyWindowInsetsListener {
    /**
     * Padding is replaced, not added to, so repeated inset passes don't accumulate.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // 获取系统栏的底部高度
        val insetBottom = insets.systemWindowInsetBottom

        // 设置内边距，包括额外的底部空间
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight,
            insetBottom + extraBottomPadding)

        // 返回 insets，让系统继续处理
        return insets
    }
}
