/*
 * Shows a blocking screen when the app may not be used, with a title and message chosen by license
 * status and the device ID to quote. onCreate takes the status, message and device ID from intent
 * extras, then fills the text and wires the buttons. Retry runs a license check in lifecycleScope.
 * A licensed or active-trial result opens MainActivity and closes this screen; any other result
 * redraws the text with the new status. Exit and the back button both close every activity in the
 * task.
 */
package com.test.fastplayer.ui.license

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.test.fastplayer.R
import com.test.fastplayer.databinding.ActivityTrialExpiredBinding
import com.test.fastplayer.license.LicenseManager
import com.test.fastplayer.license.LicenseStatus
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.ui.main.MainActivity
import kotlinx.coroutines.launch

/**
 * Shown when trial has expired or device is not licensed
 */
class TrialExpiredActivity : BaseActivity() {

    private lateinit var binding: ActivityTrialExpiredBinding
    private lateinit var licenseManager: LicenseManager
    /**
     * Empty until onCreate sets it; the label and the copy action both read this field.
     */
    private var deviceId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTrialExpiredBinding.inflate(layoutInflater)
        setContentView(binding.root)

        licenseManager = LicenseManager.getInstance(this)

        // Get status from intent
        val statusName = intent.getStringExtra(EXTRA_STATUS)
        val message = intent.getStringExtra(EXTRA_MESSAGE)
        // The intent extra wins; the cached ID from LicenseManager is used only when the extra is
        // absent.
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: licenseManager.getCachedDeviceId()

        setupUI(statusName, message)
        setupButtons()
    }

    /**
     * Matches statusName against enum names as plain strings. Only ERROR and unknown statuses let
     * the passed message replace the default text. For example, status null with message "x" gives
     * the license_required title and "x".
     */
    private fun setupUI(statusName: String?, message: String?) {
        // Show device ID
        binding.tvDeviceId.text = deviceId

        // Set title and message based on status
        when (statusName) {
            "TRIAL_EXPIRED" -> {
                binding.tvTitle.text = getString(R.string.trial_expired)
                binding.tvMessage.text = getString(R.string.trial_expired_message)
            }
            "EXPIRED" -> {
                binding.tvTitle.text = getString(R.string.license_expired)
                binding.tvMessage.text = getString(R.string.license_expired_message)
            }
            "BLOCKED" -> {
                binding.tvTitle.text = getString(R.string.device_blocked)
                binding.tvMessage.text = getString(R.string.device_blocked_message)
            }
            "ERROR" -> {
                binding.tvTitle.text = getString(R.string.connection_error)
                binding.tvMessage.text = message ?: getString(R.string.connection_error_message)
            }
            else -> {
                binding.tvTitle.text = getString(R.string.license_required)
                binding.tvMessage.text = message ?: getString(R.string.trial_expired_message)
            }
        }
    }

    private fun setupButtons() {
        binding.btnCopyDeviceId.setOnClickListener {
            copyDeviceIdToClipboard()
        }

        // Tapping the ID text copies it too, the same as the copy button.
        binding.tvDeviceId.setOnClickListener {
            copyDeviceIdToClipboard()
        }

        binding.btnRetry.setOnClickListener {
            retryLicenseCheck()
        }

        binding.btnExit.setOnClickListener {
            finishAffinity() // Close all activities
        }
    }

    private fun copyDeviceIdToClipboard() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Device ID", deviceId)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, R.string.device_id_copied, Toast.LENGTH_SHORT).show()
    }

    private fun retryLicenseCheck() {
        // The button is disabled and relabelled while the check is in flight, so repeated taps
        // cannot start overlapping checks.
        binding.btnRetry.isEnabled = false
        binding.btnRetry.text = getString(R.string.checking)

        lifecycleScope.launch {
            // Runs in lifecycleScope, so the check and the UI updates after it are cancelled if
            // the activity is destroyed.
            val result = licenseManager.checkLicense(true)

            // The button is restored before branching, so it is usable again whatever the result.
            binding.btnRetry.isEnabled = true
            binding.btnRetry.text = getString(R.string.retry)

            when (result.status) {
                LicenseStatus.LICENSED,
                LicenseStatus.TRIAL_ACTIVE -> {
                    // License is now valid, go to main
                    Toast.makeText(this@TrialExpiredActivity, R.string.license_activated, Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this@TrialExpiredActivity, MainActivity::class.java))
                    finish()
                }
                else -> {
                    // Still not valid, update UI
                    setupUI(result.status.name, result.message)
                    // Falls back to a generic failure text when the result has no message.
                    Toast.makeText(this@TrialExpiredActivity, result.message ?: getString(R.string.license_check_failed), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Back closes the whole task instead of returning to the screen that launched this one.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Prevent going back, exit app
        finishAffinity()
    }

    companion object {
        /**
         * Callers must put the status under this key as a LicenseStatus name for setupUI to match
         * it.
         */
        const val EXTRA_STATUS = "extra_status"
        const val EXTRA_MESSAGE = "extra_message"
        const val EXTRA_DEVICE_ID = "extra_device_id"
    }
}
