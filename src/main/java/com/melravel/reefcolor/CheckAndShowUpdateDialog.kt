package com.melravel.reefcolor

import app.logging.Logger2

/**
 * APP 升级检测
 */
fun MainActivity.checkAndShowUpdateDialog() {
    // Registered before getAppVersion is called so that the result of that request can open the
    // upgrade dialog.
    // MainActivityCallback 18 shows the upgrade dialog when the version is suggested or forced.
    viewModel.appVersion.observe(this, FunctionObserverAdapter { appVersion ->
        MainActivityCallback(this, 18)(appVersion)
    })
    Logger2.helper.debug("Calling getAppVersion")
    viewModel.getAppVersion()
}
