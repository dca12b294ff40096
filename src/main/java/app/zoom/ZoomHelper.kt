package app.zoom

import android.graphics.Matrix
import android.widget.ImageView

/** Pinch zoom of an image view through its image matrix, up to [maxZoom]. */
class ZoomHelper(val view: ImageView, val maxZoom: Float) {
    val matrix = Matrix()
    private val values = FloatArray(9)

    fun currentZoom(): Float {
        matrix.getValues(values)
        return values[Matrix.MSCALE_X]
    }

    fun refresh() {
        view.scaleType = ImageView.ScaleType.MATRIX
        view.imageMatrix = matrix
    }
}
