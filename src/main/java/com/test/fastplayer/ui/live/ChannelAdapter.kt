/*
 * Lists channels through ListAdapter, which diffs each submitted list with ChannelDiffCallback.
 * The highlight is stored as selectedChannelId and mapped to a position only when it changes, so
 * it follows the channel across reorders. Selection comes from a row click or from
 * setSelectedPosition. Both go through select, which redraws only the old and the new row.
 */
package com.test.fastplayer.ui.live

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.test.fastplayer.R
import com.test.fastplayer.data.model.Channel
import com.test.fastplayer.databinding.ItemChannelBinding

/**
 * Channel list of the Live TV screen. A click selects and highlights the row, a long press
 * toggles the favourite. The highlight is kept by channel id.
 */
class ChannelAdapter(
    private val onSelect: (Channel) -> Unit,
    private val onToggleFavorite: (Channel) -> Unit
) : ListAdapter<Channel, ChannelAdapter.ChannelViewHolder>(ChannelDiffCallback) {

    private var selectedChannelId: Long? = null

    fun setSelectedPosition(position: Int) {
        // Ignores positions outside the current list, for example -1, or 0 on an empty list.
        if (position !in 0 until itemCount) return
        select(getItem(position).id)
    }

    private fun select(channelId: Long) {
        // The previous highlight's index is found before the id changes. It is -1 when nothing was
        // selected or that channel is no longer in the list, and then no redraw is asked for it.
        val oldIndex = currentList.indexOfFirst { it.id == selectedChannelId }
        selectedChannelId = channelId
        if (oldIndex >= 0) notifyItemChanged(oldIndex)
        // Finding the row by id rather than trusting a stored position keeps this correct after a
        // new list has been diffed in.
        val newIndex = currentList.indexOfFirst { it.id == channelId }
        if (newIndex >= 0) notifyItemChanged(newIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val binding = ItemChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ChannelViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ChannelViewHolder(private val binding: ItemChannelBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(channel: Channel) {
            binding.tvChannelName.text = channel.name
            binding.root.isSelected = channel.id == selectedChannelId
            binding.ivFavorite.visibility = if (channel.isFavorite) View.VISIBLE else View.GONE
            binding.ivChannelLogo.load(channel.logoUrl) {
                placeholder(R.drawable.ic_tv_placeholder)
                error(R.drawable.ic_tv_placeholder)
            }

            binding.root.setOnClickListener {
                select(channel.id)
                onSelect(channel)
            }
            binding.root.setOnLongClickListener {
                onToggleFavorite(channel)
                // Returning true consumes the long press, so the click listener does not also
                // select the row.
                true
            }
        }
    }

    private object ChannelDiffCallback : DiffUtil.ItemCallback<Channel>() {
        /**
         * Rows with the same id count as the same item, so a changed favourite flag rebinds that
         * row in place. areContentsTheSame relies on Channel's equals to spot such changes.
         */
        override fun areItemsTheSame(oldItem: Channel, newItem: Channel) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Channel, newItem: Channel) = oldItem == newItem
    }
}
