package com.melravel.reefcolor.ui

import androidx.compose.foundation.lazy.LazyListState

/**
 * 和 [scrollToIndexIfValid] 的逻辑一模一样，用于图案列表。
 */
suspend fun scrollToPatternIndexIfValid(
    index: Int,
    listState: LazyListState
) { if (index >= 0) listState.animateScrollToItem(index) }
