/*
 * The function holds no state, so callers share the single INSTANCE instead of creating new ones.
 */
package com.melravel.reefcolor.ui

/** 列表项的默认内容类型，始终为 null */
class SelectionItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null

    companion object {
        @JvmField val INSTANCE = SelectionItemsDefaultKey()
    }
}
