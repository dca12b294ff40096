/*
 * Activity that reads a title, a SelectionItem list, the current selection and a result key from
 * its intent extras and shows them as a Compose selection list.
 */
package com.melravel.reefcolor.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.melravel.reefcolor.base.BaseComponentActivity

class SelectionListActivity : BaseComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras fall back to defaults: an empty title, an empty list and "default" as the
        // result key. A missing selected id is passed on as an empty string.
        val title = intent.getStringExtra("extra_title") ?: ""
        val items = intent.getParcelableArrayListExtra<SelectionItem>("extra_items") ?: emptyList()
        val selectedId = intent.getStringExtra("extra_selected_id")
        val resultKey = intent.getStringExtra("extra_result_key") ?: "default"

        // SelectionListContentLambda shows SelectionListScreen: back (DeviceActionFunction 8) closes
        // the list, a tap (SwitchCallback 13) answers with the chosen item under resultKey.
        setContent(null, composableLambdaInstance(1814099252, true, SelectionListContentLambda(title, items, selectedId ?: "", this, resultKey)) as @Composable () -> Unit)
    }
}
