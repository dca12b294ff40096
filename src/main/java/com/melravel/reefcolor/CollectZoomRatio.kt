/*
 * Suspends collecting the zoom-ratio flow and ignores every value it emits.
 */
package com.melravel.reefcolor

suspend fun MainActivity.collectZoomRatio() {
    cameraDomainFacade.zoomFeature.zoomRatioFlow.collect { }
}
