/*
 * Shows category names with their counts and reports a tapped name through onCategoryClick.
 * submitList replaces the whole list and redraws it. The highlight lives in selectedName, which
 * view holders read while binding and set on click. The adapter and its inner holders share that
 * one field.
 */
package com.test.fastplayer.ui.live

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.test.fastplayer.data.model.CategoryWithCount
import com.test.fastplayer.databinding.ItemCategoryBinding

/**
 * Category list of the Live TV, Movies and Series screens. The highlighted row is kept by name,
 * so it stays on the same category when the list is submitted again with other counts.
 */
class CategoryAdapter(
    private val onCategoryClick: (String) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    private var categories: List<CategoryWithCount> = emptyList()
    /**
     * Stays null until a non-empty list arrives. Once set, submitList does not reset it, so if a
     * new list lacks that name, no row is highlighted.
     */
    private var selectedName: String? = null

    fun submitList(list: List<CategoryWithCount>) {
        categories = list
        // The screens start on their first category ("All ..."), so that row is highlighted first.
        if (selectedName == null) {
            selectedName = list.firstOrNull()?.name
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(categories[position])
    }

    override fun getItemCount() = categories.size

    inner class CategoryViewHolder(private val binding: ItemCategoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(category: CategoryWithCount) {
            binding.tvCategoryName.text = category.name
            binding.tvChannelCount.text = category.count.toString()
            binding.root.isSelected = category.name == selectedName

            binding.root.setOnClickListener {
                selectedName = category.name
                // Redraws every row rather than two, because the position of the old highlighted
                // row is not stored.
                notifyDataSetChanged()
                onCategoryClick(category.name)
            }
        }
    }
}
