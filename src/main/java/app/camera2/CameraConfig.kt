package app.camera2

import android.content.Context
import app.ui.callbacks.FilterRegistry

/**
 * The filter the camera screen renders and saves with, shared by the camera use cases. It starts
 * from the filter saved under "current_filter_name".
 */
class CameraConfig(context: Context) {
    var currentFilter: String = CameraSettings.getCurrentFilterName()

    fun setFilter(filterName: String) {
        currentFilter = filterName
    }

    fun getIntensity(filterName: String): Float = FilterRegistry.getIntensity(filterName)
}
