/*
 * Maps a list position to whatever keySelector returns for the item there; an index outside items
 * throws IndexOutOfBoundsException.
 */
package com.melravel.reefcolor.ui

class SelectionItemsDefaultKeyed(
    private val keySelector: SelectionItemsDefaultKey,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override operator fun invoke(index: Int): Any? {
        val item = items[index]
        return keySelector(item)
    }
}
