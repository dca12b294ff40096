package com.melravel.reefcolor

import app.logging.Logger2

/**
 * APP 升级检测
 */
private fun MainActivity.checkAndShowUpdateDialog() {
    // Registered before getAppVersion is called so that the result of that request can open the
    // upgrade dialog.
    viewModel.appVersion.observe(this, FunctionObserverAdapter { appVersion ->
        if (appVersion.isHasNewVersion()) {
            showUpgradeDialog()
        }
    })
    Logger2.helper.debug("Calling getAppVersion")
    viewModel.getAppVersion()
}
