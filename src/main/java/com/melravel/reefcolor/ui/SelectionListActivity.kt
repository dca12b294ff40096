package com.melravel.reefcolor.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import app.callbacks.SwitchCallback
import com.melravel.reefcolor.base.BaseComponentActivity

class SelectionListActivity : BaseComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras fall back to an empty title and list. A null selected id marks no row,
        // and the result key becomes "default".
        val title = intent.getStringExtra("extra_title") ?: ""
        val items = intent.getParcelableArrayListExtra<SelectionItem>("extra_items") ?: emptyList()
        val selectedId = intent.getStringExtra("extra_selected_id")
        val resultKey = intent.getStringExtra("extra_result_key") ?: "default"

        setContent { SelectionListScreen(title, items, selectedId ?: "", { finish() }, SwitchCallback(13, this, resultKey)::invoke) }
    }
}
