package com.test.fastplayer.ui.series

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.test.fastplayer.R
import com.test.fastplayer.data.model.Season
import com.test.fastplayer.databinding.ItemSeasonBinding

/**
 * Horizontal season tabs. The selected season is kept by id and set by the activity.
 */
class SeasonAdapter(
    private val onSeasonClick: (Season) -> Unit
) : RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder>() {

    private var seasons: List<Season> = emptyList()
    private var selectedSeasonId: Long? = null

    fun submitList(list: List<Season>) {
        seasons = list
        notifyDataSetChanged()
    }

    fun setSelectedSeason(seasonId: Long) {
        selectedSeasonId = seasonId
        notifyDataSetChanged()
    }

    fun getSelectedSeason(): Season? = seasons.firstOrNull { it.id == selectedSeasonId }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
        val binding = ItemSeasonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SeasonViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
        holder.bind(seasons[position])
    }

    override fun getItemCount() = seasons.size

    inner class SeasonViewHolder(private val binding: ItemSeasonBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(season: Season) {
            binding.tvSeasonName.text = season.name
            binding.tvEpisodeCount.text = season.episodeCount?.let {
                "$it ${binding.root.context.getString(R.string.episodes)}"
            } ?: ""
            binding.root.isSelected = season.id == selectedSeasonId
            binding.root.setOnClickListener { onSeasonClick(season) }
        }
    }
}
