package app.recording

interface FocusDistanceListener {
    fun onFocusDistanceChanged(distance: Float)
}
