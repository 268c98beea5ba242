/*
 * Lists saved playlists in a four-column grid that always ends with an add tile, by feeding
 * viewModel.playlists into PlaylistAdapter. Tapping a playlist makes it active, opens MainActivity
 * and finishes this screen. A long press offers Open or Delete. The add tile opens a chooser that
 * leads to the M3U or Xtream add screen.
 */
package com.test.fastplayer.ui.playlist

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.lifecycle.ViewModelProvider
import com.test.fastplayer.R
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.databinding.ActivityPlaylistManagerBinding
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.ui.main.MainActivity

class PlaylistManagerActivity : BaseActivity() {

    private lateinit var binding: ActivityPlaylistManagerBinding
    private lateinit var viewModel: PlaylistViewModel
    private lateinit var adapter: PlaylistAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlaylistManagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The provider is scoped to this activity, so the same PlaylistViewModel is returned while
        // the activity is alive.
        viewModel = ViewModelProvider(this).get(PlaylistViewModel::class.java)

        // The observer calls the lateinit adapter, so setupRecyclerView must run before
        // observeViewModel.
        setupRecyclerView()
        observeViewModel()
    }

    private fun setupRecyclerView() {
        adapter = PlaylistAdapter(
            onPlaylistClick = { playlist ->
                viewModel.setActivePlaylist(playlist.id)
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            },
            onPlaylistLongClick = { playlist ->
                showPlaylistOptions(playlist)
            },
            onAddClick = {
                showAddPlaylistDialog()
            }
        )
        // Each tile, including the add tile, takes one cell of a four-column row.
        binding.rvPlaylists.layoutManager = GridLayoutManager(this, 4)
        binding.rvPlaylists.adapter = adapter
    }

    private fun observeViewModel() {
        viewModel.playlists.observe(this) { playlists ->
            if (playlists.isEmpty()) {
                binding.tvEmpty.visibility = View.VISIBLE
                binding.rvPlaylists.visibility = View.VISIBLE
                adapter.submitList(listOf(null))
            } else {
                binding.tvEmpty.visibility = View.GONE
                binding.rvPlaylists.visibility = View.VISIBLE
                // The null goes last so the add tile always follows the playlists; for example,
                // [A, B] becomes [A, B, null], which is three cells.
                adapter.submitList(playlists + listOf<Playlist?>(null))
            }
        }
    }

    private fun showAddPlaylistDialog() {
        // The view is inflated with no parent because AlertDialog takes it through setView.
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_playlist_type, null)
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setView(dialogView)
            .create()

        // Each choice closes the chooser before it starts the matching add screen.
        dialogView.findViewById<View>(R.id.btnM3uUrl).setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this, AddM3UActivity::class.java))
        }

        dialogView.findViewById<View>(R.id.btnLoginCredentials).setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this, AddXtreamActivity::class.java))
        }

        dialogView.findViewById<View>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
        // Focus is requested after show() so the M3U option starts focused for key navigation.
        dialogView.findViewById<View>(R.id.btnM3uUrl).requestFocus()
    }

    private fun showPlaylistOptions(playlist: Playlist) {
        // A non-null serverId marks a server-managed playlist. It only changes the title suffix
        // and which confirmation is shown.
        val isServerPlaylist = playlist.serverId != null
        val options = arrayOf("Open", "Delete")

        AlertDialog.Builder(this)
            .setTitle(playlist.name + if (isServerPlaylist) " (Server)" else "")
            .setItems(options) { _, which ->
                when (which) {
                    // which indexes options, so 0 is Open and 1 is Delete; reordering them must
                    // change these branches.
                    0 -> {
                        viewModel.setActivePlaylist(playlist.id)
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                    }
                    1 -> {
                        // Both confirmations end in the same deletePlaylist call; only the warning
                        // text is different.
                        if (isServerPlaylist) {
                            confirmDeleteServerPlaylist(playlist)
                        } else {
                            confirmDelete(playlist)
                        }
                    }
                }
            }
            .show()
    }

    private fun confirmDelete(playlist: Playlist) {
        // Deletion runs only from the positive button. Cancel has a null listener, so it just
        // closes the dialog.
        AlertDialog.Builder(this)
            .setTitle("Delete Playlist")
            .setMessage("Are you sure you want to delete ${playlist.name}?")
            .setPositiveButton("Delete") { _, _ ->
                viewModel.deletePlaylist(playlist)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun confirmDeleteServerPlaylist(playlist: Playlist) {
        AlertDialog.Builder(this)
            .setTitle("Delete Server Playlist")
            .setMessage("This playlist is managed by the server. It will be re-added on next sync.\n\nAre you sure you want to delete ${playlist.name}?")
            .setPositiveButton("Delete") { _, _ ->
                viewModel.deletePlaylist(playlist)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
