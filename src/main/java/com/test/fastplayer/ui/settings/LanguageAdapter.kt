package com.test.fastplayer.ui.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.test.fastplayer.databinding.ItemLanguageBinding

class LanguageAdapter(
    private val items: List<Language>,
    private val selectedCode: String,
    private val onSelected: (Language) -> Unit
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val binding = ItemLanguageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LanguageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class LanguageViewHolder(private val binding: ItemLanguageBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(language: Language) {
            binding.tvLanguageName.text = language.nativeName
            binding.ivSelected.visibility = if (language.code == selectedCode) View.VISIBLE else View.GONE
            binding.root.setOnClickListener { onSelected(language) }
        }
    }
}
