/*
 * Lets the user pick, edit, delete or add playlists stored in the local database, and shows the
 * device ID, a QR code and the licence state next to them. onCreate sets up the toolbar, a
 * three-column grid fed by a LiveData observer, the device panel and the add button. Tapping a
 * tile opens an action dialog that leads to connect, edit or delete. Each database change runs in
 * lifecycleScope and shows a toast; when the playlist has a serverId, the change is also sent
 * through PlaylistSyncService with the cached device ID. Connecting also brings MainActivity
 * forward and finishes this screen.
 */
package com.test.fastplayer.ui.playlist

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.test.fastplayer.R
import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.databinding.ActivityPlaylistSelectorBinding
import com.test.fastplayer.license.LicenseManager
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.ui.settings.PlaylistGridAdapter
import kotlinx.coroutines.launch

/**
 * Playlist Selector Activity - Choose which playlist to use
 */
class PlaylistSelectorActivity : BaseActivity() {
    
    /**
     * Set in onCreate before any setup helper runs, because every helper reads its views through
     * it.
     */
    private lateinit var binding: ActivityPlaylistSelectorBinding
    /**
     * Created in setupRecyclerView, which must run before loadPlaylists because the observer there
     * calls adapter.submitList.
     */
    private lateinit var adapter: PlaylistGridAdapter
    /**
     * Obtained once in onCreate before setupDeviceInfo reads the cached device ID from it;
     * connect, update and delete reuse it for server sync.
     */
    private lateinit var licenseManager: LicenseManager
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlaylistSelectorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        licenseManager = LicenseManager.getInstance(this)
        
        setupToolbar()
        setupRecyclerView()
        setupDeviceInfo()
        loadPlaylists()
    }
    
    private fun setupToolbar() {
        binding.btnBack.setOnClickListener {
            finish()
        }
    }
    
    private fun setupRecyclerView() {
        // Clicking a tile opens its actions dialog; moving focus across the tiles opens nothing.
        adapter = PlaylistGridAdapter(
            onPlaylistClick = { playlist ->
                showPlaylistActionsDialog(playlist)
            },
            onAddClick = {
                showAddPlaylistTypeDialog()
            }
        )
        
        // Three columns, so seven playlists fill rows of 3, 3 and 1.
        binding.rvPlaylists.layoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 3)
        binding.rvPlaylists.adapter = adapter
    }
    
    private fun setupDeviceInfo() {
        // Display device ID
        val deviceId = licenseManager.getCachedDeviceId()
        // The cached ID is shown at once, without waiting for the licence check below.
        binding.tvDeviceId.text = deviceId
        
        // Generate and display QR code
        val qrBitmap = generateQRCode("https://app-portal.example/")
        // generateQRCode returns null when encoding throws, and then the image view is left as the
        // layout set it.
        qrBitmap?.let {
            binding.ivQrCode.setImageBitmap(it)
        }
        
        // Check activation status
        lifecycleScope.launch {
            // Runs in lifecycleScope, so the text is set only after the check returns and only
            // while the activity's scope is alive; until then the view shows its layout default.
            val licenseResult = licenseManager.checkLicense()
            // Matches the enum constant's name as a string, so any status other than these two
            // names, including any added later, reads as not activated.
            binding.tvActivationStatus.text = when (licenseResult.status.name) {
                "LICENSED" -> "Your Device is Activated."
                "TRIAL_ACTIVE" -> "Trial Active"
                else -> "Device Not Activated"
            }
        }
    }
    
    private fun generateQRCode(content: String): Bitmap? {
        return try {
            val writer = QRCodeWriter()
            // The encoder is asked for 512 by 512, and the bitmap takes the matrix's own width and
            // height, so the loop below writes 512 × 512 = 262,144 pixels one at a time on the
            // main thread, since onCreate calls it.
            val bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 512, 512)
            val width = bitMatrix.width
            val height = bitMatrix.height
            // RGB_565 has no alpha channel, which suits a two-colour image and uses 2 bytes per
            // pixel instead of 4.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            
            for (x in 0 until width) {
                for (y in 0 until height) {
                    // Set modules become opaque black and clear ones white.
                    bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
            bitmap
        } catch (e: Exception) {
            // Any exception during encoding or drawing yields null instead of crashing onCreate.
            null
        }
    }
    
    private fun loadPlaylists() {
        val database = AppDatabase.getDatabase(applicationContext)
        // Bound to this activity's lifecycle, so updates are delivered only while it is at least
        // started, and the observer is removed on destroy.
        database.playlistDao().getAllPlaylists().observe(this) { playlists ->
            if (playlists.isEmpty()) {
                binding.layoutEmpty.visibility = View.VISIBLE
                binding.rvPlaylists.visibility = View.GONE
            } else {
                binding.layoutEmpty.visibility = View.GONE
                binding.rvPlaylists.visibility = View.VISIBLE
            }
            // The list is submitted even when empty, so the grid never keeps tiles from an earlier
            // emission.
            adapter.submitList(playlists)
        }
        
        // Add playlist button
        binding.btnAddPlaylist.setOnClickListener {
            showAddPlaylistTypeDialog()
        }
    }
    
    private fun showPlaylistActionsDialog(playlist: Playlist) {
        val isServerPlaylist = playlist.serverId != null
        // Protection only counts for server playlists; a local playlist with isProtected set still
        // gets the full menu.
        val isServerProtected = isServerPlaylist && playlist.isProtected
        
        val title = if (isServerPlaylist) {
            "${playlist.name} (Server)"
        } else {
            playlist.name
        }
        
        // The unprotected server branch and the local branch produce the same three options; only
        // the protected case and the title differ.
        val options = when {
            // Server playlists that are protected: only Connect and Delete
            isServerProtected -> arrayOf("Connect", "Delete")
            // Server playlists that are not protected: All options
            isServerPlaylist -> arrayOf("Connect", "Edit", "Delete")
            // Local playlists: All options
            else -> arrayOf("Connect", "Edit", "Delete")
        }
        
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(title)
            .setItems(options) { _, which ->
                when {
                    // Indexes follow the options array chosen above. With two options, index 1 is
                    // Delete; with three, index 1 is Edit and 2 is Delete. These when blocks must
                    // change together with that array.
                    isServerProtected -> when (which) {
                        0 -> connectToPlaylist(playlist)
                        1 -> showDeleteConfirmation(playlist)
                    }
                    else -> when (which) {
                        0 -> connectToPlaylist(playlist)
                        1 -> editPlaylist(playlist)
                        2 -> showDeleteConfirmation(playlist)
                    }
                }
            }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            .show()
    }
    
    private fun connectToPlaylist(playlist: Playlist) {
        lifecycleScope.launch {
            val database = AppDatabase.getDatabase(applicationContext)
            // Deactivation runs before activation, so the chosen playlist's flag is the last one
            // written.
            database.playlistDao().deactivateAllPlaylists()
            database.playlistDao().activatePlaylist(playlist.id)
            
            android.widget.Toast.makeText(
                this@PlaylistSelectorActivity,
                "Connected to: ${playlist.name}",
                android.widget.Toast.LENGTH_SHORT
            ).show()
            
            // If this is a server playlist, sync the active playlist selection to server
            val deviceId = licenseManager.getCachedDeviceId()
            // A local playlist (serverId null) is only changed in the database; a server one also
            // reports the choice with the cached device ID.
            if (playlist.serverId != null) {
                com.test.fastplayer.data.remote.PlaylistSyncService.setActivePlaylist(
                    deviceId, playlist.serverId
                )
            }
            
            // Go back to MainActivity
            val intent = Intent(this@PlaylistSelectorActivity, com.test.fastplayer.ui.main.MainActivity::class.java)
            // With CLEAR_TOP, activities stacked above an existing MainActivity are removed;
            // finish() closes this screen in either case.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
    }
    
    private fun editPlaylist(playlist: Playlist) {
        // Don't allow editing server playlists that are protected
        if (playlist.serverId != null && playlist.isProtected) {
            // Same rule as the reduced menu, checked again so that editPlaylist refuses protected
            // server playlists whichever caller reaches it.
            android.widget.Toast.makeText(
                this,
                "Server playlists cannot be edited",
                android.widget.Toast.LENGTH_SHORT
            ).show()
            return
        }
        
        // Types other than M3U and XTREAM open no dialog.
        when (playlist.type) {
            com.test.fastplayer.data.model.PlaylistType.M3U -> showEditM3UDialog(playlist)
            com.test.fastplayer.data.model.PlaylistType.XTREAM -> showEditXtreamDialog(playlist)
            else -> {}
        }
    }
    
    private fun showEditM3UDialog(playlist: Playlist) {
        // The dialog's views are built in code; setPadding takes raw pixels, not dp.
        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(50, 40, 50, 10)
        }
        
        val nameInput = EditText(this).apply {
            hint = "Playlist Name"
            setText(playlist.name)
            setTextColor(resources.getColor(R.color.white, null))
            setHintTextColor(resources.getColor(R.color.text_secondary, null))
        }
        
        val urlInput = EditText(this).apply {
            hint = "M3U URL"
            setText(playlist.url)
            setTextColor(resources.getColor(R.color.white, null))
            setHintTextColor(resources.getColor(R.color.text_secondary, null))
        }
        
        layout.addView(nameInput)
        layout.addView(urlInput)
        
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle("Edit Playlist")
            .setView(layout)
            .setPositiveButton("Save") { _, _ ->
                val name = nameInput.text.toString().trim()
                val url = urlInput.text.toString().trim()
                // Both fields are trimmed first, so whitespace-only input counts as empty and
                // shows the toast; the dialog still closes, because the positive button always
                // dismisses it.
                if (name.isNotEmpty() && url.isNotEmpty()) {
                    // copy keeps id, serverId and type, so only name and url change. isActive is
                    // written as false, so editing the active playlist leaves it inactive until it
                    // is connected again.
                    updatePlaylist(playlist.copy(name = name, url = url, isActive = false))
                } else {
                    android.widget.Toast.makeText(this, "Please fill all fields", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    
    private fun showEditXtreamDialog(playlist: Playlist) {
        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(50, 40, 50, 10)
        }
        
        val nameInput = EditText(this).apply {
            hint = "Playlist Name"
            setText(playlist.name)
            setTextColor(resources.getColor(R.color.white, null))
            setHintTextColor(resources.getColor(R.color.text_secondary, null))
        }
        
        val hostInput = EditText(this).apply {
            hint = "Portal URL"
            setText(playlist.portalUrl)
            setTextColor(resources.getColor(R.color.white, null))
            setHintTextColor(resources.getColor(R.color.text_secondary, null))
        }
        
        val usernameInput = EditText(this).apply {
            hint = "Username"
            setText(playlist.username)
            setTextColor(resources.getColor(R.color.white, null))
            setHintTextColor(resources.getColor(R.color.text_secondary, null))
        }
        
        val passwordInput = EditText(this).apply {
            hint = "Password"
            setText(playlist.password)
            setTextColor(resources.getColor(R.color.white, null))
            setHintTextColor(resources.getColor(R.color.text_secondary, null))
        }
        
        layout.addView(nameInput)
        layout.addView(hostInput)
        layout.addView(usernameInput)
        layout.addView(passwordInput)
        
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle("Edit Playlist")
            .setView(layout)
            .setPositiveButton("Save") { _, _ ->
                val name = nameInput.text.toString().trim()
                val host = hostInput.text.toString().trim()
                val username = usernameInput.text.toString().trim()
                val password = passwordInput.text.toString().trim()
                // All four fields must be non-empty after trimming, so a password of only spaces
                // is rejected, and leading or trailing spaces in a password are dropped.
                if (name.isNotEmpty() && host.isNotEmpty() && username.isNotEmpty() && password.isNotEmpty()) {
                    updatePlaylist(playlist.copy(
                        name = name,
                        portalUrl = host,
                        username = username,
                        password = password,
                        isActive = false
                    ))
                } else {
                    android.widget.Toast.makeText(this, "Please fill all fields", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    
    private fun updatePlaylist(playlist: Playlist) {
        lifecycleScope.launch {
            val db = AppDatabase.getDatabase(applicationContext)
            db.playlistDao().updatePlaylist(playlist)
            
            android.widget.Toast.makeText(
                this@PlaylistSelectorActivity,
                "Playlist updated",
                android.widget.Toast.LENGTH_SHORT
            ).show()
            
            // Sync update to server if it's a server playlist
            val deviceId = licenseManager.getCachedDeviceId()
            // The whole edited Playlist object is passed to the sync call, not just the changed
            // fields.
            if (playlist.serverId != null) {
                com.test.fastplayer.data.remote.PlaylistSyncService.updatePlaylist(deviceId, playlist)
            }
        }
    }
    
    private fun showDeleteConfirmation(playlist: Playlist) {
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle("Delete Playlist")
            .setMessage("Are you sure you want to delete '${playlist.name}'?")
            .setPositiveButton("Delete") { _, _ ->
                deletePlaylist(playlist)
            }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            .show()
    }
    
    private fun deletePlaylist(playlist: Playlist) {
        lifecycleScope.launch {
            val db = AppDatabase.getDatabase(applicationContext)
            // The local deletion and the toast come first; the server call, keyed by serverId,
            // follows only for server playlists.
            db.playlistDao().deletePlaylist(playlist)
            
            android.widget.Toast.makeText(
                this@PlaylistSelectorActivity,
                "Playlist deleted",
                android.widget.Toast.LENGTH_SHORT
            ).show()
            
            // Sync delete to server if it's a server playlist
            val deviceId = licenseManager.getCachedDeviceId()
            if (playlist.serverId != null) {
                com.test.fastplayer.data.remote.PlaylistSyncService.deletePlaylist(deviceId, playlist.serverId)
            }
        }
    }
    
    private fun showAddPlaylistTypeDialog() {
        // Inflated with a null parent because AlertDialog supplies the container through setView.
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_playlist_type, null)
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setView(dialogView)
            .create()
        
        // M3U URL button
        dialogView.findViewById<View>(R.id.btnM3uUrl).setOnClickListener {
            dialog.dismiss()
            // Each button dismisses the dialog before starting its activity, so the dialog is not
            // left over the selector when the user comes back.
            startActivity(Intent(this, AddM3UActivity::class.java))
        }
        
        // Login Credentials button
        dialogView.findViewById<View>(R.id.btnLoginCredentials).setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this, AddXtreamActivity::class.java))
        }
        
        // Cancel button
        dialogView.findViewById<View>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
        }
        
        // Focus is requested after show(), once the dialog's views are attached, so the first
        // option gets focus for remote or keyboard navigation.
        dialog.show()
        // Focus first option
        dialogView.findViewById<View>(R.id.btnM3uUrl).requestFocus()
    }
}
