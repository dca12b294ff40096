/*
 * Binds inspiration cards. Each card shows the filter name, the first tag translated when a
 * matching string resource exists, a preview image loaded with Glide, and a camera icon. Each
 * card's click is routed through AdapterItemClickListener with code 1.
 */
package com.melravel.reefcolor.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melravel.reefcolor.databinding.ItemInspirationCardBinding
import com.melravel.reefcolor.model.InspirationItem

class InspirationAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: ((Any?) -> Any?)? = null
    val items = ArrayList<InspirationItem>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemInspirationCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return InspirationViewHolder(this, binding)
    }
    @SuppressLint("DiscouragedApi")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as InspirationViewHolder
        val item = items[position]
        val binding = viewHolder.binding
        binding.tvFilterName.text = item.displayName
        // Only the first tag is shown. It is tried as a string resource name, and a failed lookup
        // or any exception falls back to "#" plus the tag. An item with no tags shows an empty
        // text.
        val firstTag = item.tags.firstOrNull()
        val firstTagText = if (firstTag != null) {
            val tagContext = binding.root.context
            val tagText = try {
                val tagResId = tagContext.resources.getIdentifier(firstTag, "string", tagContext.packageName)
                if (tagResId != 0) tagContext.getString(tagResId) else null
            } catch (e: Exception) {
                null
            }
            tagText ?: "#$firstTag"
        } else ""
        binding.tvTags.text = firstTagText
        val context = binding.root.context
        // A thumbnail starting with the asset URI prefix is handed to Glide as-is. Anything else
        // is treated as a mipmap name, and nothing is loaded when that name doesn't resolve.
        val hasAsset = item.thumbnail.startsWith("file:///android_asset/")
        if (hasAsset) {
            Glide.with(context).load(item.thumbnail).centerCrop().into(binding.ivPreview)
        } else {
            val resId = context.resources.getIdentifier(item.thumbnail, "mipmap", context.packageName)
            if (resId != 0) {
                Glide.with(context).load(resId).centerCrop().into(binding.ivPreview)
            }
        }
        // The icon is set only when the mipmap name resolves; otherwise the view keeps its earlier
        // image.
        val resIdIcon = context.resources.getIdentifier(item.icon, "mipmap", context.packageName)
        if (resIdIcon != 0) {
            binding.ivCameraIcon.setImageResource(resIdIcon)
        }
        // The listener gets this card's item and its bind-time position, along with the code 1.
        binding.root.setOnClickListener(AdapterItemClickListener(viewHolder.adapter, item, position, 1))
    }
    override fun getItemCount(): Int = items.size
}
