package com.melravel.reefcolor.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private val spacerCall: @Composable () -> Unit = { Spacer(modifier = Modifier.height(16.dp)) }

/** The gap item between the Mine screen's cards, for [AppColors]' lambdas. */
internal class MineSpacerItem : (Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        (spacerCall as (Composer, Int) -> Unit).invoke(composer as Composer, 0)
        return Unit
    }
}
