/*
 * Implements the popup's one-argument callbacks by switching on kind: 0 hands a FilterInfo to
 * handleFilterSelected, 1 decides what a click on the current filter triggers, and any other kind
 * resolves a filter name coming from the inspiration gallery. Every branch ends by returning Unit.
 */
package app.dispatch

import app.ui.callbacks.FilterInfo
import app.ui.callbacks.FilterRegistry
import kotlin.Function1 as ValueCallback
import app.logging.AppLog
import com.melravel.reefcolor.ui.filter.FilterSelectionPopup

/** Filter selection popup list/action lambdas. */
class FilterSelectionAction(
    val popup: FilterSelectionPopup,
    val kind: Int,
) : ValueCallback<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        val p = popup
        when (kind) {
            0 -> p.handleFilterSelected(arg as FilterInfo)
            1 -> {
                val filterInfo = arg as FilterInfo
                val logger = AppLog.logger
                val filterName = filterInfo.name
                logger.log("FilterSelectionPopup: onCurrentFilterClicked - filter=" + filterName)
                // A filter has a popup when it is adjustable or has a ratio restriction; in that
                // case onFilterCleared gets its name, otherwise onPresetChanged is invoked, and
                // either call is skipped if that callback is null.
                val hasPopup = FilterRegistry.isAdjustable(filterName) ||
                    FilterRegistry.hasRatioRestriction(filterName)
                logger.log("FilterSelectionPopup: hasPopup=" + hasPopup + " filter=" + filterName)
                if (hasPopup) {
                    logger.log("FilterSelectionPopup: Requesting popup")
                    p.onFilterCleared?.invoke(filterName)
                } else {
                    logger.log("FilterSelectionPopup: Popup not supported, showing toast")
                    p.onPresetChanged?.invoke()
                }
            }

            else -> {
                val name = arg as String
                AppLog.logger.log("Filter selected from inspiration: " + name)
                val targetInfo = FilterRegistry.filtersByName[name]
                // A name missing from the registry is ignored, so no filter is selected.
                if (targetInfo != null) {
                    p.onFilterSelected.invoke(targetInfo)
                }
            }
        }
        return Unit
    }
}
