package com.melravel.reefcolor

import com.melravel.reefcolor.filter.LutManager

// 预加载LUT滤镜
private suspend fun MainActivity.preloadLutFilters() {
    val lutManager = MainActivity.codec.getFilter(this)
    // This suspends until preloading finishes, so callers wait for it.
    lutManager.preloadLutFilters()
}
