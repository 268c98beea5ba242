/*
 * Shows a list of series as cards, with one highlighted row and a favorite icon on each card.
 * submitList replaces the data and resets the highlight to the first row. updateFavorites swaps
 * the set of favorite ids. Both rebind every row. Clicking a card moves the highlight by rebinding
 * the old and new rows, then passes that series to onSeriesClick.
 */
package com.test.fastplayer.ui.series

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import coil.load
import coil.transform.RoundedCornersTransformation

import com.test.fastplayer.R
import com.test.fastplayer.data.model.Series
import com.test.fastplayer.databinding.ItemSeriesBinding

class SeriesAdapter(
    private val onSeriesClick: (Series) -> Unit
) : RecyclerView.Adapter<SeriesAdapter.SeriesViewHolder>() {

    private var seriesList: List<Series> = emptyList()
    /**
     * Adapter index of the highlighted row, or NO_POSITION when none. It is only read during
     * binding, so any change needs a rebind to show.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    private var favoriteIds: Set<Long> = emptySet()

    fun submitList(list: List<Series>) {
        seriesList = list
        // For example, a three-item list highlights index 0, and an empty list highlights nothing.
        selectedPosition = if (list.isNotEmpty()) 0 else RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }

    fun updateFavorites(favs: Set<Long>) {
        favoriteIds = favs
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeriesViewHolder {
        val binding = ItemSeriesBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SeriesViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SeriesViewHolder, position: Int) {
        // The highlight is decided by comparing positions at bind time.
        holder.bind(seriesList[position], position == selectedPosition)
    }

    override fun getItemCount() = seriesList.size

    inner class SeriesViewHolder(private val binding: ItemSeriesBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(series: Series, isSelected: Boolean) {
            binding.tvTitle.text = series.name
            binding.tvRating.text = series.rating ?: "—"
            binding.root.isSelected = isSelected

            // The poster is preferred, with the backdrop as fallback. The same placeholder
            // drawable covers both loading and failure.
            val imageUrl = series.posterUrl ?: series.backdropUrl
            binding.ivPoster.load(imageUrl) {
                crossfade(true)
                placeholder(R.drawable.ic_tv_placeholder)
                error(R.drawable.ic_tv_placeholder)
                transformations(RoundedCornersTransformation(8f))
            }

            // The icon reflects favoriteIds at bind time, which is why updateFavorites rebinds all
            // rows.
            val isFav = favoriteIds.contains(series.id)
            binding.ivFavorite.setImageResource(
                if (isFav) R.drawable.ic_favorite else R.drawable.ic_favorite_border
            )

            // The position is read at click time instead of being captured at bind, because rows
            // can shift after binding.
            binding.root.setOnClickListener {
                val oldPos = selectedPosition
                selectedPosition = bindingAdapterPosition
                // For example, moving from row 1 to row 4 rebinds row 1 to clear its highlight and
                // row 4 to show it.
                if (oldPos != RecyclerView.NO_POSITION) {
                    notifyItemChanged(oldPos)
                }
                notifyItemChanged(selectedPosition)
                onSeriesClick(series)
            }
        }
    }
}
