/*
 * Shows a fixed list of TrackOption rows and reports the tapped one through onTrackSelected. The
 * list is taken at construction, and the adapter has no way to replace it. Showing a different
 * selection takes a new adapter built with fresh options.
 */
package com.test.fastplayer.ui.player

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.test.fastplayer.databinding.ItemTrackOptionBinding

class TrackSelectionAdapter(
    private val options: List<TrackOption>,
    private val onTrackSelected: (TrackOption) -> Unit
) : RecyclerView.Adapter<TrackSelectionAdapter.TrackViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val binding = ItemTrackOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TrackViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        holder.bind(options[position])
    }

    override fun getItemCount(): Int = options.size

    inner class TrackViewHolder(private val binding: ItemTrackOptionBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(option: TrackOption) {
            // Rows are recycled, so the end drawable is always set. A value of 0 clears a check
            // mark left over from an earlier option.
            binding.tvTrackName.text = option.name
            // The track now playing carries a check mark at the end of its row.
            binding.tvTrackName.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, if (option.isSelected) android.R.drawable.checkbox_on_background else 0, 0
            )
            // The whole option, including its group and track indexes, goes to the callback. The
            // adapter itself changes no check marks.
            binding.root.setOnClickListener { onTrackSelected(option) }
        }
    }
}
