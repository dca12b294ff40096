/*
 * Click handler for one filter row. A click on the row that is already selected sends its filter
 * to the adapter's previewHandler. Any other click moves the adapter's selection to this row,
 * redraws both the old and the new row, and sends the filter to clickHandler. The filter is taken
 * from the holder when it has one and otherwise from the constructor; isSelected is only logged.
 */
package ui.filter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.logging.Logger2
import app.ui.callbacks.FilterInfo
import com.melravel.reefcolor.adapter.FilterAdapter

class FilterClickListener(
    val holder: FilterAdapter.FilterViewHolder,
    val filter: FilterInfo,
    val adapter: FilterAdapter,
    val isSelected: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The position is read at click time, so it stays correct after items move.
        val clickedPosition = holder.adapterPosition
        // Фильтр из holder, иначе переданный при создании
        val current = holder.filter ?: filter
        val prevPosition = adapter.selectedPosition

        Logger2.helper.log(
            "FilterAdapter onClick: filter=${current.name}, adapterPosition=$clickedPosition, " +
                    "selectedPosition=$prevPosition, isSelected=$isSelected"
        )

        // Если кликнули на уже выбранный элемент
        if (clickedPosition != RecyclerView.NO_POSITION &&
            clickedPosition == adapter.selectedPosition &&
            current.name == adapter.filters.getOrNull(clickedPosition)?.name
        ) {
            // The name check stops a click from counting as a repeat when the list has changed and
            // the selected index now holds another filter.
            Logger2.helper.log("FilterAdapter: Clicked on already selected filter, calling onCurrentFilterClicked")
            adapter.previewHandler.invoke(current)
            return
        }

        Logger2.helper.log("FilterAdapter: Selecting new filter")
        // Обновляем выделение
        val oldPosition = adapter.selectedPosition
        // With NO_POSITION nothing is selected and no filter is applied.
        if (clickedPosition != RecyclerView.NO_POSITION) {
            adapter.selectedPosition = clickedPosition
            // A negative or out-of-range old index is not redrawn.
            if (oldPosition >= 0 && oldPosition < adapter.filters.size) {
                adapter.notifyItemChanged(oldPosition)
            }
            if (adapter.selectedPosition >= 0 && adapter.selectedPosition < adapter.filters.size) {
                adapter.notifyItemChanged(adapter.selectedPosition)
            }

            // Применяем новый фильтр
            adapter.clickHandler.invoke(current)
        }
    }

}
