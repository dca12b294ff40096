package com.melravel.reefcolor.ui

import android.graphics.PointF
import android.view.View
import com.melravel.reefcolor.ui.guide.GuideLineView
import com.melravel.reefcolor.ui.guide.GuideStep

/**
 * Runnable that positions the guide card for a step or connects the card to its anchor view.
 */
internal class GuideLineUpdater(
    private val guideView: NewbieGuideView,
    private val guide: GuideStep,
    private val anchorView: View,
    private val mode: Int
) : Runnable {

    /**
     * Mode 0 shows the step and 1 only positions the card; any other value redraws the line from
     * the card's current position.
     */
    override fun run() {
        when (mode) {
            0 -> {
                guideView.showStep(guide, anchorView)
            }
            1 -> {
                guideView.positionCard(guide, anchorView)
            }
            else -> {
                // Line Connection Only
                // Update connection based on CURRENT card position
                val binding = guideView.binding
                val card = binding.guideCardView

                // Card Connection Point in screen coordinates, by ConnectionPosition ordinal
                val cardLoc = IntArray(2)
                card.getLocationOnScreen(cardLoc)
                // Ordinal 0 is top-centre, 1 bottom-centre, 2 left-middle, 3 right-middle of the
                // card; any other ordinal throws.
                val (cardConnX, cardConnY) = when (guide.cardConnectionPosition.ordinal) {
                    0 -> Pair(cardLoc[0] + card.width / 2f, cardLoc[1].toFloat())
                    1 -> Pair(cardLoc[0] + card.width / 2f, cardLoc[1].toFloat() + card.height)
                    2 -> Pair(cardLoc[0].toFloat(), cardLoc[1] + card.height / 2f)
                    3 -> Pair(cardLoc[0].toFloat() + card.width, cardLoc[1] + card.height / 2f)
                    else -> throw NoWhenBranchMatchedException()
                }

                // Anchor Connection Point
                val anchorLoc = IntArray(2)
                anchorView.getLocationOnScreen(anchorLoc)
                // Use actual width/height of anchor
                val anchorCenterX = anchorLoc[0] + anchorView.width / 2f
                val anchorTopY = anchorLoc[1].toFloat()
                val anchorBottomY = anchorLoc[1] + anchorView.height.toFloat()

                // Determine Anchor Connection
                val isAbove = cardConnY < anchorTopY

                val anchorY = if (isAbove) anchorTopY else anchorBottomY
                val anchorX = anchorCenterX

                val start = PointF(anchorX, anchorY)

                // Both line ends keep a 10dp gap from the card and the anchor
                val buffer = guideView.dpToPx(10)
                // The gap moves each end toward the other. With card y 100, anchor top 300 and a
                // 30px gap, the line runs from 130 to 270.
                val cardEnd = PointF(cardConnX, if (isAbove) cardConnY + buffer else cardConnY - buffer)
                val anchorEnd = PointF(start.x, if (isAbove) start.y - buffer else start.y + buffer)

                binding.guideLineView.setLine(
                    cardEnd,
                    anchorEnd,
                    GuideLineView.LineStyle.POLYLINE
                )
            }
        }
    }
}
