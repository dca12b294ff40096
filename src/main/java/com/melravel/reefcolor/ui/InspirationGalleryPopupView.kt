/*
 * Shows a bottom sheet with a two-column grid of inspiration items read with Gson from the bundled
 * "inspiration_gallery.json" asset. The parsed items are kept twice, in the adapter for display
 * and in a local list. A tap uses the local list to find the item's index and open the detail
 * popup there. A failure while reading or parsing is logged and leaves the grid empty.
 */
package com.melravel.reefcolor.ui

import app.dispatch.FilterSelectionAction
import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.lxj.xpopup.core.BottomPopupView
import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.BottomsheetInspirationGalleryBinding
import com.melravel.reefcolor.model.InspirationGallery
import com.melravel.reefcolor.model.InspirationItem
import app.logging.RenderRegistry

class InspirationGalleryPopupView(
    context: Context,
    val presenter: FilterSelectionAction
) : BottomPopupView(context) {

    private lateinit var binding: BottomsheetInspirationGalleryBinding
    private val adapter by lazy { InspirationAdapter() }
    /**
     * Holds the same items in the same order as the adapter, so an index found here matches the
     * detail pager's pages.
     */
    private val items = ArrayList<InspirationItem>()

    override fun getImplLayoutId() = R.layout.bottomsheet_inspiration_gallery

    override fun onCreate() {
        binding = BottomsheetInspirationGalleryBinding.bind(getPopupImplView())
        
        // Setup Close Button
        binding.btnClose.setOnClickListener { dismiss() }
        
        // Setup gallery grid
        binding.rvInspirationGallery.layoutManager = GridLayoutManager(getContext(), 2)
        binding.rvInspirationGallery.adapter = adapter
        // Both gaps are 30dp converted to pixels; at density 2.0 this is (30 * 2.0).toInt() = 60
        // px.
        binding.rvInspirationGallery.addItemDecoration(
            GridSpacingDecoration(
                (30 * getContext().getResources().getDisplayMetrics().density).toInt(), 
                (30 * getContext().getResources().getDisplayMetrics().density).toInt()
            )
        )

        // The tapped name maps to the first item with an equal filterName; if none matches,
        // indexOfFirst gives -1 as the start position.
        adapter.listener = { name -> InspirationDetailPopupView(context, items.indexOfFirst { it.filterName == name }, items, SwitchActionLambda(this, 3)).show() }

        // Load static inspiration gallery data
        try {
            // use closes the reader even if readText throws.
            val json = getContext().getAssets().open("inspiration_gallery.json").bufferedReader().use { it.readText() }
            val gallery = Gson().fromJson(json, InspirationGallery::class.java)
            
            // Update items list
            items.clear()
            // Filled only after parsing succeeds, so a failed load leaves both lists as they were.
            items.addAll(gallery.items)
            
            // Update adapter
            adapter.items.clear()
            adapter.items.addAll(gallery.items)
            adapter.notifyDataSetChanged()

            RenderRegistry.helper.debug("Loaded " + gallery.items.size + " inspiration items")
        } catch (e: Exception) {
            RenderRegistry.helper.error(e, "Failed to load inspiration gallery data")
        }
    }
}
