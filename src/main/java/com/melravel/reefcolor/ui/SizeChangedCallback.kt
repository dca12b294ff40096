package com.melravel.reefcolor.ui

import androidx.compose.ui.layout.LayoutCoordinates

/** Passes the width and height of the laid-out node to the callback. */
class SizeChangedCallback(
    private val callback: (Int, Int) -> Any?,
    private val type: Int
) : (Any?) -> Any? {
    /**
     * o1 must be LayoutCoordinates. Both types pass the size in pixels as (width, height).
     */
    override fun invoke(o1: Any?): Any? {
        val coordinates = o1 as LayoutCoordinates
        return if (type == 0) {
            val size = coordinates.size
            callback.invoke(size.width, size.height)
            Unit
        } else {
            val size = coordinates.size
            callback.invoke(size.width, size.height)
            Unit
        }
    }
}
