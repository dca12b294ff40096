/*
 * Renders a full-screen picker: a 54 dp top bar with a back button and centered title, above a
 * card that lists one row per item. A row is checked when its id equals selectedId, and a tap
 * passes that item to onItemSelected. The screen holds no selection state of its own, so the check
 * mark moves only when the caller supplies a new selectedId.
 */
@file:JvmName("SelectionScreens")

package com.melravel.reefcolor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.ReefColors
import theme.ReefTypography

@Composable
fun SelectionItemRow(
    item: SelectionItem,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the whole padded row takes taps, not just the text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the text fill the width that is left over, which pushes the check icon
        // to the row's end.
        Text(
            text = item.displayText,
            modifier = Modifier.weight(1f),
            color = ReefColors.primaryText,
            fontSize = 16.sp,
            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
        )
        // Nothing is drawn in place of the icon when the row is unselected, so the text in those
        // rows spans the full width.
        if (selected) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "已选择",
                modifier = Modifier.size(20.dp),
                tint = ReefTypography.accent,
            )
        }
    }
}

@Composable
fun SelectionListScreen(
    title: String,
    items: List<SelectionItem>,
    selectedId: String,
    onBackClick: () -> Unit,
    onItemSelected: (SelectionItem) -> Unit,
) {
    // Background is applied before statusBarsPadding, so the colour reaches under the status bar
    // while children start below it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ReefColors.background)
            .statusBarsPadding(),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
                .align(Alignment.TopCenter),
        ) {
            // The back button fills the bar's 54 dp height and sits 5 dp in from the start edge.
            IconButton(
                onClick = onBackClick,
                modifier = Modifier
                    .padding(start = 5.dp)
                    .size(54.dp)
                    .align(Alignment.CenterStart),
                content = {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = null,
                    )
                },
            )
            Text(
                text = title,
                color = ReefColors.title,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.Center),
            )
        }

        // The two padding calls add up: 16 dp, then 54 + 16 = 70 dp more. The card's top therefore
        // starts 86 dp below the status bar, which is 32 dp under the bar.
        Card(
            shape = RoundedCornerShape(12.dp),
            backgroundColor = ReefColors.card,
            elevation = 4.dp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 16.dp)
                .align(Alignment.TopCenter)
                .padding(top = 54.dp + 16.dp),
            content = {
                Column {
                    // Every item whose id equals selectedId is marked, so duplicate ids show
                    // several checks. An empty list leaves an empty card.
                    items.forEach { item ->
                        SelectionItemRow(
                            item = item,
                            selected = item.id == selectedId,
                            onClick = { onItemSelected(item) },
                        )
                    }
                }
            },
        )
    }
}
