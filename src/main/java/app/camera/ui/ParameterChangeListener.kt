package app.camera.ui

/** Set on CameraParameterController through setOnParameterChangeListener; it declares nothing of its own. */
interface ParameterChangeListener
