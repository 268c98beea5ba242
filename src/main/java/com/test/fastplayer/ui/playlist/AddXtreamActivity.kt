package com.test.fastplayer.ui.playlist

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.test.fastplayer.R
import com.test.fastplayer.databinding.ActivityAddXtreamBinding
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.ui.main.MainActivity

/**
 * Adds an Xtream Codes playlist from portal URL and login, makes it active and opens the main
 * screen.
 */
class AddXtreamActivity : BaseActivity() {

    private lateinit var binding: ActivityAddXtreamBinding
    private lateinit var viewModel: PlaylistViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddXtreamBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this).get(PlaylistViewModel::class.java)

        binding.btnBack.setOnClickListener { finish() }

        binding.btnSave.setOnClickListener {
            val name = binding.etPlaylistName.text.toString().trim()
            val portalUrl = binding.etPortalUrl.text.toString().trim()
            val username = binding.etUsername.text.toString().trim()
            val password = binding.etPassword.text.toString().trim()
            if (name.isEmpty() || portalUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            binding.loadingLayout.visibility = View.VISIBLE
            binding.btnSave.isEnabled = false
            viewModel.addXtreamPlaylist(name, portalUrl, username, password) { success, message ->
                if (success) {
                    Toast.makeText(this, R.string.playlist_added, Toast.LENGTH_SHORT).show()
                    val intent = Intent(this, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                } else {
                    binding.loadingLayout.visibility = View.GONE
                    binding.btnSave.isEnabled = true
                    Toast.makeText(this, getString(R.string.playlist_error, message), Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
