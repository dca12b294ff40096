/*
 * View holder for one sample page, holding only its view binding.
 */
package com.melravel.reefcolor.ui

import androidx.recyclerview.widget.RecyclerView
import com.melravel.reefcolor.databinding.ItemInspirationSampleBinding

internal class SampleViewHolder(val binding: ItemInspirationSampleBinding) :
    RecyclerView.ViewHolder(binding.root)
