/*
 * Draws one row of a lazy selection list. It looks up the item by index, marks it selected when
 * its id matches selectedId, and puts a divider under every row except the last one in allItems.
 */
package com.melravel.reefcolor.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.ReefColors

class SelectionItemsRow(
    private val items: List<SelectionItem>,
    private val selectedId: String?,
    private val onSelect: (SelectionItem) -> Unit,
    private val allItems: List<SelectionItem>,
) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        // A null selectedId leaves every row unselected, even an item whose id is empty.
        val isSelected = selectedId != null && item.id == selectedId
        // Keyed on onSelect and item, so the click lambda keeps the same identity across
        // recompositions until either of them changes.
        val onClick = remember(onSelect, item) { { onSelect(item) } }
        SelectionItemRow(item, isSelected, onClick)
        // This uses data-class equality, so any row whose id and text both equal the last item's
        // also gets no divider.
        if (item != allItems.last()) Divider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = ReefColors.divider, thickness = 1.dp,
        )
    }
}
