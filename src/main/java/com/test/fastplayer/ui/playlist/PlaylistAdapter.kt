/*
 * Shows saved playlists in a RecyclerView and marks each null entry as an "add playlist" tile.
 * getItemViewType looks at whether the entry is null, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder casts the holder to the type it picked. Taps are passed to the
 * three callbacks given to the constructor. submitList replaces the whole list and redraws every
 * row.
 */
package com.test.fastplayer.ui.playlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.data.model.PlaylistType
import com.test.fastplayer.databinding.ItemPlaylistAddBinding
import com.test.fastplayer.databinding.ItemPlaylistBinding

class PlaylistAdapter(
    private val onPlaylistClick: (Playlist) -> Unit,
    private val onPlaylistLongClick: (Playlist) -> Unit,
    private val onAddClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // A null entry stands for the "add playlist" tile
    private var playlists: List<Playlist?> = emptyList()

    companion object {
        private const val TYPE_PLAYLIST = 0
        private const val TYPE_ADD = 1
    }

    /**
     * Swaps the list reference and calls notifyDataSetChanged, so every visible row is rebound
     * with no per-item diffing or animation.
     */
    fun submitList(list: List<Playlist?>) {
        playlists = list
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // For example, [A, B, null] gives TYPE_PLAYLIST at positions 0 and 1 and TYPE_ADD at
        // position 2.
        return if (playlists[position] == null) TYPE_ADD else TYPE_PLAYLIST
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ADD) {
            val binding = ItemPlaylistAddBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            AddPlaylistViewHolder(binding)
        } else {
            val binding = ItemPlaylistBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            PlaylistViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is worked out again from the same position, so the cast matches the holder made
        // for it. The !! holds because TYPE_PLAYLIST is only returned for non-null entries.
        if (getItemViewType(position) == TYPE_PLAYLIST) {
            (holder as PlaylistViewHolder).bind(playlists[position]!!)
        } else {
            (holder as AddPlaylistViewHolder).bind()
        }
    }

    override fun getItemCount(): Int = playlists.size

    inner class PlaylistViewHolder(private val binding: ItemPlaylistBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(playlist: Playlist) {
            binding.tvPlaylistName.text = playlist.name
            // The when covers every PlaylistType and shows an empty string when that type's
            // address is null. A new PlaylistType needs a branch here.
            binding.tvPlaylistUrl.text = when (playlist.type) {
                PlaylistType.M3U -> playlist.url ?: ""
                PlaylistType.XTREAM -> playlist.portalUrl ?: ""
            }
            // Both branches set visibility because holders are recycled; a holder last bound to an
            // active playlist would otherwise keep its status shown.
            if (playlist.isActive) {
                binding.tvStatus.visibility = View.VISIBLE
            } else {
                binding.tvStatus.visibility = View.GONE
            }
            // Listeners are set again on each bind so they capture this binding's playlist rather
            // than one from an earlier position.
            binding.root.setOnClickListener { onPlaylistClick(playlist) }
            binding.root.setOnLongClickListener {
                onPlaylistLongClick(playlist)
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                true
            }
        }
    }

    inner class AddPlaylistViewHolder(private val binding: ItemPlaylistAddBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            binding.root.setOnClickListener { onAddClick() }
        }
    }
}
