/*
 * Pulls nested movable content out of this state's slot table and returns each piece as its own
 * MovableContentState, keyed by its reference. References whose anchors this table does not own
 * are dropped, and the rest are sorted by anchor index so that one writer only ever moves forward
 * through the table. For each reference the writer closes finished groups, enters the parent group
 * and steps to the anchored group, where extractMovableContentAtCurrent does the work. The writer
 * is closed with true on success, or with false if any step throws, and the exception is then
 * rethrown.
 */
package androidx.compose.runtime

import androidx.collection.MutableObjectList
import androidx.collection.ObjectList
import androidx.collection.ScatterMap
import androidx.collection.emptyScatterMap
import androidx.collection.mutableScatterMapOf
import androidx.compose.runtime.collection.sortedBy

@InternalComposeApi
class MovableContentState(internal val slotTable: SlotTable) {

    internal fun extractNestedStates(
        applier: Applier<*>,
        references: ObjectList<MovableContentStateReference>
    ): ScatterMap<MovableContentStateReference, MovableContentState> {
        // Ends the open groups that finish at or before the given group index.
        fun closeToGroupContaining(writer: SlotWriter, group: Int) {
            // A negative parent means the writer is back at the root, so the loop stops there even
            // if the target lies beyond every open group.
            while (writer.parent >= 0 && writer.currentGroupEnd <= group) {
                writer.skipToGroupEnd()
                writer.endGroup()
            }
        }

        // Walks the writer forward until the given group is entered.
        fun openParent(writer: SlotWriter, parent: Int) {
            closeToGroupContaining(writer, parent)
            while (writer.currentGroup != parent && !writer.isGroupEnd) {
                // A parent index below nextGroup lies inside the current group, so the writer
                // enters it; otherwise the whole current group is passed over.
                if (parent < writer.nextGroup) {
                    writer.startGroup()
                } else {
                    writer.skipGroup()
                }
            }
            if (writer.currentGroup != parent) {
                composeImmediateRuntimeError("Unexpected slot table structure")
            }
            // Entering the parent itself puts the writer on the parent's first child.
            writer.startGroup()
        }

        var objectList = references
        // The first pass only checks ownership, so a filtered copy is built only when at least one
        // reference is foreign.
        var hasUnownedReference = false
        objectList.forEach { reference ->
            if (!slotTable.ownsAnchor(reference.anchor)) {
                hasUnownedReference = true
            }
        }
        if (hasUnownedReference) {
            // Only references anchored in this slot table can be extracted from it.
            val ownedReferences = MutableObjectList<MovableContentStateReference>()
            objectList.forEach { reference ->
                if (slotTable.ownsAnchor(reference.anchor)) {
                    ownedReferences.add(reference)
                }
            }
            objectList = ownedReferences
        }
        // Ascending anchor order lets the writer reach each target without moving backwards.
        val referencesToExtract = objectList.sortedBy { reference ->
            slotTable.anchorIndex(reference.anchor)
        }
        // With nothing left to extract, an empty map is returned and no writer is opened.
        if (referencesToExtract.isEmpty()) {
            return emptyScatterMap()
        }
        val extractedStates = mutableScatterMapOf<MovableContentStateReference, MovableContentState>()
        val openWriter = slotTable.openWriter()
        try {
            referencesToExtract.forEach { reference ->
                val anchorIndex = openWriter.anchorIndex(reference.anchor)
                val parent = openWriter.parent(anchorIndex)
                closeToGroupContaining(openWriter, parent)
                openParent(openWriter, parent)
                // After the parent is entered the writer sits on its first child; with the parent
                // at 10 and the anchor at 14 the writer is on 11 and advances by 3.
                openWriter.advanceBy(anchorIndex - openWriter.currentGroup)
                extractedStates[reference] = extractMovableContentAtCurrent(reference.composition, reference, openWriter, applier)
            }
            // Every group ends before Int.MAX_VALUE, so this closes all groups that are still
            // open.
            closeToGroupContaining(openWriter, Int.MAX_VALUE)
        } catch (th: Throwable) {
            openWriter.close(false)
            throw th
        }
        openWriter.close(true)
        return extractedStates
    }
}
