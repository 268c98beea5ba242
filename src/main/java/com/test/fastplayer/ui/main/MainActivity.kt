/*
 * Runs the home screen: it shows a day-and-time line while resumed, reflects the view model's
 * active playlist, sync progress and errors, and routes card and button taps to other screens or
 * dialogs. onCreate inflates the layout, wires the observers and buttons, fills the clock, then
 * loads the playlist with true; every onResume loads it again with the default argument. The
 * playlist observer keeps hasActivePlaylist current, and requireActivePlaylist reads it before
 * opening the Live, Movies or Series screens. One sync dialog is built lazily, reused across
 * progress states, and dropped on Idle, Success, Error and in onDestroy.
 */
package com.test.fastplayer.ui.main

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import com.test.fastplayer.R
import com.test.fastplayer.databinding.ActivityMainBinding
import com.test.fastplayer.license.LicenseManager
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.ui.live.LiveTVActivity
import com.test.fastplayer.ui.movies.MoviesActivity
import com.test.fastplayer.ui.series.SeriesActivity
import com.test.fastplayer.ui.settings.SettingsActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MainActivity : BaseActivity() {

    private lateinit var binding: ActivityMainBinding
    private val viewModel: MainViewModel by viewModels()
    /**
     * Mirrors whether the last observed activePlaylist value was non-null. It is false until the
     * first value arrives, so taps before then show the add-playlist toast.
     */
    private var hasActivePlaylist = false
    /**
     * Holds the single progress dialog. It is null whenever no sync is showing, so showSyncDialog
     * builds a new one after each dismissal.
     */
    private var syncDialog: Dialog? = null
    /**
     * Bound to the main looper, so the runnable's view updates run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    
    /**
     * Reschedules itself 60000 ms after each run. onResume starts the chain and onPause removes
     * it, so no ticks run while the screen is in the background. The interval counts from the
     * resume, not from the minute boundary, so the shown HH:mm can be nearly a minute stale.
     */
    private val updateTimeRunnable = object : Runnable {
        override fun run() {
            updateDateTime()
            handler.postDelayed(this, 60000) // Update every minute
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Keep screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setupObservers()
        setupButtons()
        // Fills the clock text before the first onResume posts the runnable.
        updateDateTime()
        
        // True is passed only on creation. onResume calls this again right afterwards with the
        // parameter's default.
        viewModel.loadActivePlaylist(true)
    }
    
    /**
     * Uses the device locale's full day name and 24-hour time, for example "Monday, 14:05".
     */
    private fun updateDateTime() {
        val dateFormat = SimpleDateFormat("EEEE", Locale.getDefault())
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val currentDate = dateFormat.format(Date())
        val currentTime = timeFormat.format(Date())
        binding.tvDateTime.text = "$currentDate, $currentTime"
    }
    
    override fun onResume() {
        super.onResume()
        updateDateTime()
        handler.post(updateTimeRunnable)
        viewModel.loadActivePlaylist()
    }
    
    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(updateTimeRunnable)
    }

    private fun setupObservers() {
        viewModel.activePlaylist.observe(this) { playlist ->
            if (playlist != null) {
                // Any non-null playlist enables the content cards, whatever its expiry.
                hasActivePlaylist = true
                binding.tvPlaylistName.text = "www.iptv-app.example"
                
                // Show playlist expiry date
                playlist.expiryDate?.let { expiry ->
                    if (expiry > 0) {
                        val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                        // expiryDate is treated as seconds and multiplied by 1000 for Date's
                        // milliseconds. Zero, a negative value or null hides the expiry line.
                        val expiryDate = dateFormat.format(Date(expiry * 1000))
                        binding.tvPlaylistExpiry.text = getString(R.string.playlist_expiry, expiryDate)
                        binding.tvPlaylistExpiry.visibility = View.VISIBLE
                    } else {
                        binding.tvPlaylistExpiry.visibility = View.GONE
                    }
                } ?: run {
                    binding.tvPlaylistExpiry.visibility = View.GONE
                }
            } else {
                hasActivePlaylist = false
                binding.tvPlaylistName.text = "www.iptv-app.example"
                binding.tvPlaylistExpiry.visibility = View.GONE
            }
        }

        // Each of the three fetching states only updates the one dialog's text and bar. Success
        // and Error reset the state after their toast, so re-delivery of the last LiveData value,
        // for example when the screen becomes active again, does not repeat the toast.
        viewModel.syncState.observe(this) { state ->
            when (state) {
                is MainViewModel.SyncState.Idle -> {
                    dismissSyncDialog()
                }
                is MainViewModel.SyncState.FetchingLiveTV -> {
                    showSyncDialog("Fetching Live TV...", state.progress)
                }
                is MainViewModel.SyncState.FetchingMovies -> {
                    showSyncDialog("Fetching Movies...", state.progress)
                }
                is MainViewModel.SyncState.FetchingSeries -> {
                    showSyncDialog("Fetching Series...", state.progress)
                }
                is MainViewModel.SyncState.Success -> {
                    dismissSyncDialog()
                    Toast.makeText(this, state.message, Toast.LENGTH_SHORT).show()
                    viewModel.resetSyncState()
                }
                is MainViewModel.SyncState.Error -> {
                    dismissSyncDialog()
                    Toast.makeText(this, state.message, Toast.LENGTH_LONG).show()
                    viewModel.resetSyncState()
                }
            }
        }

        viewModel.error.observe(this) { error ->
            if (error != null) {
                Toast.makeText(this, error, Toast.LENGTH_LONG).show()
                // Clearing stops the same message from showing again when the observer becomes
                // active later.
                viewModel.clearError()
            }
        }
    }
    
    /**
     * The first call builds the dialog. Later calls only change the status text, the bar and the
     * percent label, so progress 42 shows "42%".
     */
    private fun showSyncDialog(status: String, progress: Int) {
        if (syncDialog == null) {
            syncDialog = Dialog(this).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.dialog_sync_progress)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Half-screen width (50%)
                window?.setLayout(
                    (resources.displayMetrics.widthPixels * 0.5).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // The dialog cannot be dismissed by Back or an outside touch. Only
                // dismissSyncDialog closes it, driven by the sync state.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
        }
        
        syncDialog?.apply {
            findViewById<TextView>(R.id.tvSyncStatus)?.text = status
            findViewById<ProgressBar>(R.id.progressBar)?.progress = progress
            findViewById<TextView>(R.id.tvProgressPercent)?.text = "$progress%"
            
            // Keeps repeated progress updates from calling show on a dialog that is already
            // visible.
            if (!isShowing) {
                show()
            }
        }
    }
    
    private fun dismissSyncDialog() {
        syncDialog?.dismiss()
        // Clearing the reference makes the next sync build a fresh dialog instead of reusing a
        // dismissed one.
        syncDialog = null
    }

    private fun setupButtons() {
        binding.cardLive.setOnClickListener {
            requireActivePlaylist {
                startActivity(Intent(this, LiveTVActivity::class.java))
            }
        }

        binding.cardMovies.setOnClickListener {
            requireActivePlaylist {
                startActivity(Intent(this, MoviesActivity::class.java))
            }
        }

        binding.cardSeries.setOnClickListener {
            requireActivePlaylist {
                startActivity(Intent(this, SeriesActivity::class.java))
            }
        }

        binding.btnSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        
        binding.btnRefresh.setOnClickListener {
            // Restart the app
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            // The clear-task flags start a new task from the launch intent, and finish closes this
            // screen. If the package has no launch intent, the tap does nothing.
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent?.let {
                startActivity(it)
                finish()
            }
        }
        
        binding.btnInfo.setOnClickListener {
            showInfoDialog()
        }
        
        binding.btnExit.setOnClickListener {
            showExitConfirmationDialog()
        }
    }
    
    /**
     * Builds a new dialog on every call, filling it from LicenseManager, the "license_prefs"
     * preferences and the current playlist value.
     */
    private fun showInfoDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_info)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 35% of screen width
        dialog.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.35).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        
        val licenseManager = LicenseManager.getInstance(this)
        val deviceId = licenseManager.getCachedDeviceId()
        val isActive = licenseManager.isLicenseValid()
        
        // Device ID
        dialog.findViewById<TextView>(R.id.tvInfoDeviceId).text = deviceId
        
        // Account State
        dialog.findViewById<TextView>(R.id.tvInfoAccountState).text = if (isActive) "Active" else "Inactive"
        
        // License Expire Date
        val sharedPrefs = getSharedPreferences("license_prefs", android.content.Context.MODE_PRIVATE)
        val expirationAt = sharedPrefs.getString("expiration_at", null)
        val licenseStatus = sharedPrefs.getString("license_status", null)
        
        // A missing expiration_at is shown as Unlimited.
        if (expirationAt == null) {
            dialog.findViewById<TextView>(R.id.tvInfoExpireDate).text = "Unlimited"
        } else {
            try {
                // Expects a UTC timestamp with no fraction or zone suffix. Any parse failure, or a
                // null result hitting the !!, lands in the catch and shows "N/A".
                val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                inputFormat.timeZone = TimeZone.getTimeZone("UTC")
                val expirationDate = inputFormat.parse(expirationAt)!!
                // Integer division truncates toward zero, so 400.9 days ahead gives 400. A past
                // date gives a negative number, which still shows the date.
                val daysDiff = ((expirationDate.time - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)).toInt()
                
                // Anything more than 365 whole days away is shown as Unlimited instead of a date.
                if (daysDiff > 365) {
                    dialog.findViewById<TextView>(R.id.tvInfoExpireDate).text = "Unlimited"
                } else {
                    val outputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    // Only the exact status "trial_active" adds the "Trial: " prefix.
                    val prefix = if (licenseStatus == "trial_active") "Trial: " else ""
                    dialog.findViewById<TextView>(R.id.tvInfoExpireDate).text = "$prefix${outputFormat.format(expirationDate)}"
                }
            } catch (e: Exception) {
                dialog.findViewById<TextView>(R.id.tvInfoExpireDate).text = "N/A"
            }
        }
        
        // Playlist Expiry
        val playlist = viewModel.activePlaylist.value
        // Uses the same seconds-to-milliseconds rule as the observer, with slashes. A null
        // playlist, null expiry or non-positive value shows "N/A".
        playlist?.expiryDate?.let { expiry ->
            if (expiry > 0) {
                val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                dialog.findViewById<TextView>(R.id.tvInfoPlaylistExpiry).text = dateFormat.format(Date(expiry * 1000))
            } else {
                dialog.findViewById<TextView>(R.id.tvInfoPlaylistExpiry).text = "N/A"
            }
        } ?: run {
            dialog.findViewById<TextView>(R.id.tvInfoPlaylistExpiry).text = "N/A"
        }
        
        dialog.findViewById<TextView>(R.id.btnClose).setOnClickListener {
            dialog.dismiss()
        }
        
        dialog.show()
        // Focus is requested after show so the Close button exists in a visible window.
        dialog.findViewById<TextView>(R.id.btnClose).requestFocus()
    }

    /**
     * Back and outside touches cancel this dialog. Yes calls finishAffinity, which closes this
     * activity and those below it in the task.
     */
    private fun showExitConfirmationDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Half-screen width (50%)
        dialog.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.5).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setCancelable(true)
        
        // After show, a 100 ms delay sets focus on No, so the pre-selected choice keeps the app
        // open.
        val btnYes = dialog.findViewById<TextView>(R.id.btnYes)
        val btnNo = dialog.findViewById<TextView>(R.id.btnNo)
        
        btnYes.setOnClickListener {
            dialog.dismiss()
            finishAffinity()
        }
        
        btnNo.setOnClickListener {
            dialog.dismiss()
        }
        
        dialog.show()
        
        // Ensure focus is set after dialog is fully shown and focusable
        btnNo.postDelayed({
            // Ensure buttons are focusable
            btnNo.isFocusable = true
            btnYes.isFocusable = true
            // Request focus on No button
            btnNo.requestFocus()
        }, 100)
    }

    /**
     * Runs the action only when an active playlist has been observed. Otherwise it shows a short
     * toast and opens nothing.
     */
    private fun requireActivePlaylist(action: () -> Unit) {
        if (hasActivePlaylist) {
            action()
        } else {
            Toast.makeText(this, getString(R.string.add_playlist_first), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps a sync dialog from outliving its activity's
        // window.
        dismissSyncDialog()
        super.onDestroy()
    }
    
    /**
     * super is never called, so Back always asks for confirmation instead of closing the screen.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Show exit confirmation dialog on Back button press
        showExitConfirmationDialog()
    }
}
