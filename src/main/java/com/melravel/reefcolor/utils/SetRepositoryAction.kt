/*
 * Suspends while FlashLightParams tries to fetch its parameters from the server.
 */
package com.melravel.reefcolor.utils

internal suspend fun setRepositoryAction() {
    FlashLightParams.tryFetchParamsFromServer()
}
