package com.test.fastplayer.ui.series

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.test.fastplayer.data.model.Episode
import com.test.fastplayer.databinding.ItemEpisodeBinding

/**
 * Episode rows of the selected season.
 */
class EpisodeAdapter(
    private val onEpisodeClick: (Episode) -> Unit
) : RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {

    private var episodes: List<Episode> = emptyList()

    fun submitList(list: List<Episode>) {
        episodes = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val binding = ItemEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return EpisodeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        holder.bind(episodes[position])
    }

    override fun getItemCount() = episodes.size

    inner class EpisodeViewHolder(private val binding: ItemEpisodeBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(episode: Episode) {
            binding.tvEpisodeNumber.text = episode.episodeNumber.toString()
            binding.tvEpisodeName.text = episode.name
            binding.tvEpisodeDuration.text = episode.duration ?: ""
            binding.root.setOnClickListener { onEpisodeClick(episode) }
        }
    }
}
