/*
 * Card view holder for InspirationAdapter, keeping the adapter and the card's binding together.
 */
package com.melravel.reefcolor.ui

import androidx.recyclerview.widget.RecyclerView
import com.melravel.reefcolor.databinding.ItemInspirationCardBinding

internal class InspirationViewHolder(val adapter: InspirationAdapter, val binding: ItemInspirationCardBinding) :
    RecyclerView.ViewHolder(binding.root)
