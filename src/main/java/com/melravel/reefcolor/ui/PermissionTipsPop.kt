/*
 * Shows a positioned XPopup tip whose title and body come from string resources chosen by tipType
 * through raw numeric ids. onCreate picks an id pair for the type, then fills tvTitle and
 * tvContent through a view binding of the inflated layout.
 */
package com.melravel.reefcolor.ui

import android.annotation.SuppressLint
import android.content.Context
import com.lxj.xpopup.core.PositionPopupView
import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.PopPermissionTipsBinding

@SuppressLint("ViewConstructor")
class PermissionTipsPop(
    private val context: Context,
    val tipType: Int,
) : PositionPopupView(context) {

    /**
     * Lazy, so the binding is made on first use in onCreate rather than at construction.
     */
    private val viewBinding by lazy { PopPermissionTipsBinding.bind(popupContentView) }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_permission_tips
    }

    override fun getMaxWidth(): Int {
        // Converts 353 dp to pixels, rounding to nearest: at density 3.0 that is 1059.5, truncated
        // to 1059.
        return (353 * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    override fun onCreate() {
        // Types 2 and 7 keep this default title argument and set only the content id. Unknown
        // types null both ids, leaving the layout's own text untouched.
        var permissionType: Int? = 2131952133
        var content: Int? = null
        when (tipType) {
            1 -> {
                permissionType = 2131952135
                content = 2131952129
            }
            2 -> {
                content = 2131952126
            }
            3 -> {
                permissionType = 2131952131
                content = 2131952123
            }
            4 -> {
                permissionType = 2131952132
                content = 2131952124
            }
            5 -> {
                permissionType = 2131952134
                content = 2131952128
            }
            6 -> {
                permissionType = 2131952136
                content = 2131952130
            }
            7 -> {
                content = 2131952127
            }
            else -> {
                permissionType = null
                content = null
            }
        }
        // The title is a template resource formatted with the resolved permission string as its
        // argument.
        permissionType?.let { permissionType ->
            val title = context.getString(2131952125, context.getString(permissionType))
            viewBinding.tvTitle.text = title
        }
        content?.let { content ->
            viewBinding.tvContent.text = context.getString(content)
        }
    }
}
