package com.test.fastplayer.ui.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType
import com.test.fastplayer.databinding.ItemAddPlaylistBinding
import com.test.fastplayer.databinding.ItemPlaylistGridBinding

/**
 * One tile per playlist, followed by its own "add playlist" tile.
 */
class PlaylistGridAdapter(
    private val onPlaylistClick: (Playlist) -> Unit,
    private val onAddClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var playlists: List<Playlist> = emptyList()

    companion object {
        private const val TYPE_PLAYLIST = 0
        private const val TYPE_ADD = 1
    }

    fun submitList(list: List<Playlist>) {
        playlists = list
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int =
        if (position < playlists.size) TYPE_PLAYLIST else TYPE_ADD

    override fun getItemCount(): Int = playlists.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_ADD) {
            AddViewHolder(ItemAddPlaylistBinding.inflate(inflater, parent, false))
        } else {
            PlaylistViewHolder(ItemPlaylistGridBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PlaylistViewHolder) holder.bind(playlists[position]) else (holder as AddViewHolder).bind()
    }

    inner class PlaylistViewHolder(private val binding: ItemPlaylistGridBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(playlist: Playlist) {
            binding.tvPlaylistName.text = playlist.name
            binding.tvPlaylistUrl.text = if (playlist.type == PlaylistType.XTREAM) playlist.portalUrl ?: "" else playlist.url ?: ""
            binding.tvConnected.visibility = if (playlist.isActive) View.VISIBLE else View.GONE
            binding.root.setOnClickListener { onPlaylistClick(playlist) }
        }
    }

    inner class AddViewHolder(private val binding: ItemAddPlaylistBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            binding.cardAddPlaylist.setOnClickListener { onAddClick() }
        }
    }
}
