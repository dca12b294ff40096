package com.melravel.reefcolor

/**
 * No-argument actions of MainActivity, chosen by kind: 9 reapplies the current filter after its
 * preset (fitting) changed, 10 takes the video screenshot, any other kind refreshes the controls.
 */
class MainActivityAction(
    val activity: MainActivity,
    val kind: Int
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            9 -> activity.applyFilterForMode(activity.currentFilterName, activity.currentCaptureMode, true)
            10 -> MainActionLambda(activity, 10)()
            else -> activity.updateCaptureUi()
        }
    }
}
