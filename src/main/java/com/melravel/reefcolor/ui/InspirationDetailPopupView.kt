/*
 * Shows a bottom sheet that pages through inspiration items. On creation it fills a
 * FilterPageAdapter with the full list it was given. It then jumps straight to the requested index
 * without animation.
 */
package com.melravel.reefcolor.ui

import android.content.Context
import com.lxj.xpopup.core.BottomPopupView
import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.BottomsheetInspirationDetailBinding
import com.melravel.reefcolor.model.InspirationItem

internal class InspirationDetailPopupView(
    context: Context,
    private val initialPosition: Int,
    private val allItems: ArrayList<InspirationItem>,
    internal val listener: SwitchActionLambda
) : BottomPopupView(context) {

    private lateinit var binding: BottomsheetInspirationDetailBinding

    private val filterPageAdapter by lazy { FilterPageAdapter(this) }

    /**
     * Looks up a string resource by name at runtime. It returns null both when the id resolves to
     * 0, meaning there is no such resource, and when the lookup throws.
     */
    fun getStringResourceByName(context: Context, stringName: String): String? {
        return try {
            val resId = context.getResources().getIdentifier(stringName, "string", context.getPackageName())
            if (resId != 0) context.getString(resId) else null
        } catch (e: Exception) {
            null
        }
    }

    override fun getImplLayoutId() = R.layout.bottomsheet_inspiration_detail

    override fun onCreate() {
        binding = BottomsheetInspirationDetailBinding.bind(getPopupImplView())
        
        // Setup Close Button
        binding.btnClose.setOnClickListener { dismiss() }
        
        // Setup ViewPager
        binding.vpFilters.adapter = filterPageAdapter
        // Clearing before adding replaces the adapter's contents rather than appending to anything
        // already there.
        filterPageAdapter.items.clear()
        filterPageAdapter.items.addAll(allItems)
        filterPageAdapter.notifyDataSetChanged()
        // The page is set only after the data is loaded, so the index refers to the new list;
        // false skips the smooth scroll.
        binding.vpFilters.setCurrentItem(initialPosition, false)
    }
}
