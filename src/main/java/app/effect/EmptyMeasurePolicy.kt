/*
 * Layout policy that takes the smallest size its constraints allow and never measures or places
 * any children.
 */
package app.effect

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

object EmptyMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // For example, minWidth 0 and minHeight 0 give a 0x0 layout.
        return layout(constraints.minWidth, constraints.minHeight) {}
    }
}
