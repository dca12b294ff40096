package com.melravel.reefcolor.ui

/** Receives download progress as a fraction of the content length. */
fun interface ProgressListener {
    fun invoke(progress: Float)
}
