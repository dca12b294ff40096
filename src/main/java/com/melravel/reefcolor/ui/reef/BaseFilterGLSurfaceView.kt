/*
 * Abstract GLSurfaceView base whose subclasses must apply a filter by name, take an effect config
 * with a value, and toggle comparison mode.
 */
package com.melravel.reefcolor.ui.reef

import android.content.Context
import android.opengl.GLSurfaceView

abstract class BaseFilterGLSurfaceView(context: Context) : GLSurfaceView(context) {
    abstract fun applyFilter(filterName: String, immediate: Boolean)
    abstract fun setEffectConfig(configJson: String, value: Float)
    abstract fun setComparisonMode(enabled: Boolean)
}
