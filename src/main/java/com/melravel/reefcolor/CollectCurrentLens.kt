/*
 * Suspends collecting the current-lens flow and ignores every value it emits.
 */
package com.melravel.reefcolor

suspend fun MainActivity.collectCurrentLens() {
    cameraDomainFacade.zoomFeature.currentLensFlow.collect { }
}
