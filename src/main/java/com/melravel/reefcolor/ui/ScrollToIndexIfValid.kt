package com.melravel.reefcolor.ui

import androidx.compose.foundation.lazy.LazyListState

/**
 * 索引不小于0才滚动列表到 [index]。否则不滚动。
 */
suspend fun scrollToIndexIfValid(
    index: Int,
    listState: LazyListState
) { if (index >= 0) listState.animateScrollToItem(index) }
