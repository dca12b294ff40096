package com.melravel.reefcolor.ui

/**
 * Registered with GlobalDeviceConnectionManager.setStateListener; the zoom fill light states the
 * devices report go to its view model.
 */
interface StateListener {
    val viewModel: MainViewModel
}
