/*
 * SplashActivity waits one second, then checks a disclaimer flag stored in shared preferences and
 * shows a dialog that cannot be dismissed until the user accepts or declines. Once accepted, now
 * or on an earlier launch, checkLicenseAndProceed runs in lifecycleScope. It does a license check,
 * pushes the locally active playlist to the server, syncs the server's playlists, then routes by
 * status to MainActivity or TrialExpiredActivity and finishes itself. The binding, licenseManager
 * and playlistRepository fields are set in onCreate before any coroutine reads them.
 */
package com.test.fastplayer.ui.splash

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.test.fastplayer.R
import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.remote.PlaylistSyncService
import com.test.fastplayer.data.repository.PlaylistRepository
import com.test.fastplayer.databinding.ActivitySplashBinding
import com.test.fastplayer.license.LicenseManager
import com.test.fastplayer.license.LicenseStatus
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.ui.license.TrialExpiredActivity
import com.test.fastplayer.ui.main.MainActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Splash Screen Activity
 * 
 * Handles:
 * - Disclaimer dialog on first launch
 * - Verifies device registration and license validity with the server
 * - Proceeds to MainActivity if license is valid (full or trial)
 * - Shows TrialExpiredActivity if trial/license has expired or the device is blocked
 * - Syncs all playlists from server to local database
 */
class SplashActivity : BaseActivity() {
    
    companion object {
        private const val TAG = "SplashActivity"
        /**
         * hasAcceptedDisclaimer and saveDisclaimerAccepted share this file name and key, so
         * renaming either makes existing installs read the default false and see the disclaimer
         * again.
         */
        private const val PREFS_NAME = "app_prefs"
        private const val KEY_DISCLAIMER_ACCEPTED = "disclaimer_accepted"
    }
    
    private lateinit var binding: ActivitySplashBinding
    /**
     * These lateinit fields are assigned in onCreate before the delayed coroutine starts; reading
     * one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var licenseManager: LicenseManager
    private lateinit var playlistRepository: PlaylistRepository
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        licenseManager = LicenseManager.getInstance(this)
        
        // The repository is built from the application-context database, so it does not hold this
        // activity.
        val database = AppDatabase.getDatabase(applicationContext)
        playlistRepository = PlaylistRepository(
            database.playlistDao(),
            database.channelDao(),
            database.categoryDao(),
            database.movieDao(),
            database.seriesDao()
        )
        
        // lifecycleScope cancels this coroutine when the activity is destroyed, so leaving during
        // the one-second delay skips the disclaimer and license steps entirely.
        lifecycleScope.launch {
            // Short splash delay
            delay(1000)
            checkDisclaimerFirst()
        }
    }
    
    private fun checkDisclaimerFirst() {
        runOnUiThread {
            if (hasAcceptedDisclaimer()) {
                // A new coroutine is needed here because checkLicenseAndProceed suspends and this
                // runOnUiThread block is not a coroutine.
                lifecycleScope.launch {
                    checkLicenseAndProceed()
                }
            } else {
                showDisclaimerDialog()
            }
        }
    }
    
    /**
     * Check license status with server and proceed accordingly.
     * Also syncs all playlists from server to local database.
     */
    private suspend fun checkLicenseAndProceed() {
        try {
            updateStatus("Checking license...")
            
            // The result's status, message and allPlaylists drive every step below, so the
            // playlist sync runs before routing for every status, including expired and blocked.
            val result = licenseManager.checkLicense(forceCheck = true)
            
            Log.d(TAG, "License check result: ${result.status}, message: ${result.message}")
            
            // Push local active playlist state to server before syncing
            try {
                // Only a playlist with a non-null serverId is pushed, so local-only playlists are
                // skipped. Any failure is only logged, so it never stops the sync or the routing.
                val localActivePlaylist = playlistRepository.getActivePlaylist()
                if (localActivePlaylist?.serverId != null) {
                    val deviceId = licenseManager.getCachedDeviceId()
                    PlaylistSyncService.setActivePlaylist(
                        deviceId,
                        localActivePlaylist.serverId
                    )
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to push local active state: ${e.message}")
            }
            
            // Sync all playlists from server
            if (result.allPlaylists.isNotEmpty()) {
                updateStatus("Syncing playlists...")
                Log.d(TAG, "Syncing ${result.allPlaylists.size} playlists from server")
                playlistRepository.syncServerPlaylists(result.allPlaylists)
            }
            
            when (result.status) {
                LicenseStatus.LICENSED,
                LicenseStatus.TRIAL_ACTIVE -> {
                    // Valid license or active trial - proceed to main
                    updateStatus(result.message ?: "License valid")
                    delay(500)
                    proceedToMain()
                }
                
                LicenseStatus.TRIAL_EXPIRED,
                LicenseStatus.EXPIRED,
                LicenseStatus.BLOCKED -> {
                    // Trial/license expired or blocked
                    val intent = Intent(this@SplashActivity, TrialExpiredActivity::class.java).apply {
                        // These extra keys are plain strings, so TrialExpiredActivity must read
                        // exactly the same names; the status is passed as the enum name, e.g.
                        // "BLOCKED".
                        putExtra("extra_status", result.status.name)
                        putExtra("extra_message", result.message)
                        putExtra("extra_device_id", licenseManager.getCachedDeviceId())
                    }
                    startActivity(intent)
                    finish()
                }
                
                // When the server check fails, the locally stored validity decides: a valid cached
                // license continues to MainActivity as offline mode, and anything else goes to
                // TrialExpiredActivity with the literal status "ERROR".
                LicenseStatus.ERROR -> {
                    // Check failed - fall back to the cached license
                    if (licenseManager.isLicenseValid()) {
                        updateStatus("Offline mode")
                        delay(500)
                        proceedToMain()
                    } else {
                        val intent = Intent(this@SplashActivity, TrialExpiredActivity::class.java).apply {
                            putExtra("extra_status", "ERROR")
                            putExtra("extra_message", result.message 
                                ?: "Connection error")
                            putExtra("extra_device_id", licenseManager.getCachedDeviceId())
                        }
                        startActivity(intent)
                        finish()
                    }
                }
                
                else -> proceedToMain()
            }
            
        } catch (e: Exception) {
            // This catch also covers failures from the playlist sync, so a sync error with a valid
            // cached license still reaches MainActivity, just without the status text.
            Log.e(TAG, "License check failed", e)
            
            if (licenseManager.isLicenseValid()) {
                proceedToMain()
            } else {
                val intent = Intent(this@SplashActivity, TrialExpiredActivity::class.java).apply {
                    putExtra("extra_status", "ERROR")
                    putExtra("extra_message", "Failed to verify license")
                    putExtra("extra_device_id", licenseManager.getCachedDeviceId())
                }
                startActivity(intent)
            }
            // finish runs on both branches, so the splash never stays on screen after a failure.
            finish()
        }
    }
    
    private fun updateStatus(message: String) {
        runOnUiThread {
            // tvStatus is nullable in the binding, so in a layout without it the status text is
            // silently skipped.
            binding.tvStatus?.let {
                it.visibility = View.VISIBLE
                it.text = message
            }
        }
    }
    
    private fun hasAcceptedDisclaimer(): Boolean {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        // The false default means a fresh install always shows the disclaimer first.
        return prefs.getBoolean(KEY_DISCLAIMER_ACCEPTED, false)
    }
    
    private fun saveDisclaimerAccepted() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // later read in this process already sees true.
        prefs.edit().putBoolean(KEY_DISCLAIMER_ACCEPTED, true).apply()
    }
    
    private fun showDisclaimerDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_disclaimer)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The size is a fraction of the screen; for example, a 1080x1920 display gives a 918x1536
        // dialog.
        dialog.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.85).toInt(),
            (resources.displayMetrics.heightPixels * 0.80).toInt()
        )
        // With back-press and outside-touch cancel both off, only the two buttons can close the
        // dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        
        val btnAccept = dialog.findViewById<TextView>(R.id.btnAccept)
        val btnDecline = dialog.findViewById<TextView>(R.id.btnDecline)
        
        btnAccept.setOnClickListener {
            saveDisclaimerAccepted()
            dialog.dismiss()
            // The flag is saved before the check starts, so a crash or exit during the license
            // check does not show the disclaimer again.
            lifecycleScope.launch {
                checkLicenseAndProceed()
            }
        }
        
        btnDecline.setOnClickListener {
            dialog.dismiss()
            // finishAffinity closes this activity and the ones below it in the task, so declining
            // exits the app.
            finishAffinity()
        }
        
        dialog.show()
        
        // Focus is set 300 ms after show, so D-pad navigation starts on Accept, with Decline
        // reachable as the other focusable button.
        btnAccept.postDelayed({
            btnDecline.isFocusable = true
            btnAccept.isFocusable = true
            btnAccept.requestFocus()
        }, 300)
    }
    
    private fun proceedToMain() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }
}
