package app.recording

interface CameraSwitchedListener {
    fun onCameraSwitched(isFront: Boolean)
}
