/*
 * Suspends on the api firmware check and stores its result in appVersion.
 */
package com.melravel.reefcolor.ui

suspend fun MainViewModel.loadAppVersion() {
    appVersion.setValue(api.checkPlatformFirmware())
}
