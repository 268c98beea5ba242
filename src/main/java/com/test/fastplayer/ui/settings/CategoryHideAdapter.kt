package com.test.fastplayer.ui.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.test.fastplayer.databinding.ItemCategoryHideBinding

/**
 * A checked row is a hidden category. Marks are kept by name in the given set.
 */
class CategoryHideAdapter(
    private val categoryNames: List<String>,
    private val hidden: MutableSet<String>
) : RecyclerView.Adapter<CategoryHideAdapter.CategoryViewHolder>() {

    fun selectAll() {
        hidden.addAll(categoryNames)
        notifyDataSetChanged()
    }

    fun deselectAll() {
        hidden.removeAll(categoryNames.toSet())
        notifyDataSetChanged()
    }

    fun getHiddenNames(): Set<String> = hidden.toSet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = ItemCategoryHideBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(categoryNames[position])
    }

    override fun getItemCount(): Int = categoryNames.size

    inner class CategoryViewHolder(private val binding: ItemCategoryHideBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(name: String) {
            binding.tvCategoryName.text = name
            binding.cbCategory.isChecked = name in hidden
            binding.root.setOnClickListener {
                if (!hidden.remove(name)) hidden.add(name)
                binding.cbCategory.isChecked = name in hidden
            }
        }
    }
}
