/*
 * Collects a playlist name and an M3U URL, checks them locally and hands them to
 * PlaylistViewModel.addM3UPlaylist. While that call runs, a loading layout is shown and the save
 * button is disabled. The callback then either opens MainActivity and finishes this screen, or
 * restores the form and shows the error message.
 */
package com.test.fastplayer.ui.playlist

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.test.fastplayer.R
import com.test.fastplayer.databinding.ActivityAddM3uBinding
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.ui.main.MainActivity

/**
 * Adds a playlist from a name and an M3U URL, makes it active and opens the main screen.
 */
class AddM3UActivity : BaseActivity() {

    private lateinit var binding: ActivityAddM3uBinding
    private lateinit var viewModel: PlaylistViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddM3uBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this).get(PlaylistViewModel::class.java)

        binding.btnBack.setOnClickListener { finish() }

        binding.btnSave.setOnClickListener {
            // Both fields are trimmed first, so input made only of spaces counts as empty.
            val name = binding.etPlaylistName.text.toString().trim()
            val url = binding.etM3uUrl.text.toString().trim()
            if (name.isEmpty() || url.isEmpty()) {
                Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Disabling save stops a second tap from starting another add while the first one is
            // still running.
            binding.loadingLayout.visibility = View.VISIBLE
            binding.btnSave.isEnabled = false
            viewModel.addM3UPlaylist(name, url) { success, message ->
                if (success) {
                    Toast.makeText(this, R.string.playlist_added, Toast.LENGTH_SHORT).show()
                    val intent = Intent(this, MainActivity::class.java)
                    // If a MainActivity is already in the task, CLEAR_TOP closes the activities
                    // above it, so Back does not return to this form. The finish below covers the
                    // case where none exists.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                } else {
                    // On failure the form is given back with its fields unchanged, so the user can
                    // correct them and save again.
                    binding.loadingLayout.visibility = View.GONE
                    binding.btnSave.isEnabled = true
                    Toast.makeText(this, getString(R.string.playlist_error, message), Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
