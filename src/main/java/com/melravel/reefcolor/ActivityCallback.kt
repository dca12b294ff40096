package com.melravel.reefcolor

/**
 * What the screen hands the Camera2 camera (setActivityCallback): the camera passes it on to its
 * video recorder, which calls it when a recording is flushed.
 */
typealias ActivityCallback = (Any?) -> Any?
