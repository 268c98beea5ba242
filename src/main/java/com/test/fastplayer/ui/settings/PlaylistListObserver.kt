/*
 * Renders each emitted playlist list: the empty-state text is visible only when the list is empty,
 * and the grid adapter receives every list, including an empty one.
 */
package com.test.fastplayer.ui.settings

import android.widget.TextView
import androidx.core.view.isVisible
import com.test.fastplayer.data.model.Playlist
import kotlin.jvm.internal.Lambda

    internal class PlaylistListObserver(
        private val tvNoPlaylists: TextView,
        private val adapter: PlaylistGridAdapter
    ) : Lambda<Unit>(1), (List<Playlist>) -> Unit {
        override fun invoke(playlists: List<Playlist>) {
            tvNoPlaylists.isVisible = playlists.isEmpty()
            adapter.submitList(playlists)
        }
    }
