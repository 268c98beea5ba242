/*
 * Serves as the settings screen: onCreate inflates the binding, gets the LicenseManager instance,
 * then wires the back button, the device id row and every settings button, each of which opens a
 * dialog or starts another screen. Simple choices are stored in SharedPreferences files (parental
 * PIN, language, live stream format) or through the helper stores, while playlist, watch history
 * and category data go through AppDatabase inside lifecycleScope coroutines. The language picker
 * writes the code that applyLocale later reads, then restarts the app from MainActivity so the new
 * locale takes effect. Most dialogs are built the same way: untitled, transparent background,
 * width as a fraction of screen width.
 */
package com.test.fastplayer.ui.settings

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.test.fastplayer.R
import com.test.fastplayer.data.local.AppDatabase
import com.test.fastplayer.data.model.CategoryType
import com.test.fastplayer.data.model.Playlist
import com.test.fastplayer.databinding.ActivitySettingsBinding
import com.test.fastplayer.license.LicenseManager
import com.test.fastplayer.ui.BaseActivity
import com.test.fastplayer.ui.main.MainActivity
import com.test.fastplayer.ui.playlist.AddM3UActivity
import com.test.fastplayer.ui.playlist.AddXtreamActivity
import com.test.fastplayer.ui.playlist.PlaylistManagerActivity
import com.test.fastplayer.ui.playlist.PlaylistSelectorActivity
import com.test.fastplayer.util.DeviceUtils
import com.test.fastplayer.util.HiddenCategoryStore
import com.test.fastplayer.util.SubtitlePreferences

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsActivity : BaseActivity() {

    /**
     * Both are set in onCreate before any setup call, so reading either earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivitySettingsBinding
    private lateinit var licenseManager: LicenseManager

    /**
     * File and key for the parental PIN; the PIN dialog reads the stored value from here and
     * passes the same prefs object on to its Yes handler.
     */
    private val PARENTAL_PREFS = "parental_prefs"
    val PARENTAL_PASSWORD_KEY = "parental_password"
    /**
     * The same file and key appear as literals in applyLocale; renaming them here without changing
     * them there would make the picker and applyLocale use different entries.
     */
    private val LANGUAGE_PREFS = "language_prefs"
    private val LANGUAGE_CODE_KEY = "language_code"

    /**
     * The first argument of each entry becomes the code that setLocale stores and turns into a
     * Locale; the other two are display names.
     */
    private val supportedLanguages = listOf(
        Language("en", "English", "English"),
        Language("de", "German", "Deutsch"),
        Language("fr", "French", "Français"),
        Language("es", "Spanish", "Español"),
        Language("sq", "Albanian", "Shqip"),
        Language("tr", "Turkish", "Türkçe"),
        Language("sr", "Serbian", "Srpski")
    )

    /**
     * The format values are exactly what the stream format dialog stores under STREAM_FORMAT_KEY
     * in STREAM_FORMAT_PREFS, so any code reading that setting must compare against these strings.
     */
    companion object {
        const val FORMAT_DEFAULT = "default"
        const val FORMAT_M3U8 = "m3u8"
        const val FORMAT_TS = "ts"
        const val STREAM_FORMAT_KEY = "live_stream_format"
        const val STREAM_FORMAT_PREFS = "stream_format_prefs"

        // Returns a new context whose configuration uses the saved language, or "en" when none is
        // stored. It also changes the JVM default locale, so Locale-dependent formatting across
        // the process follows it. Example: a stored "de" yields Locale("de") and a context that
        // resolves resources from German qualified folders where they exist.
        fun applyLocale(context: Context): Context {
            val prefs = context.getSharedPreferences("language_prefs", MODE_PRIVATE)
            // getString returns a nullable value, so the elvis falls back to "en" again if a null
            // was stored.
            val languageCode = prefs.getString("language_code", "en") ?: "en"
            val locale = Locale(languageCode)
            Locale.setDefault(locale)
            // The configuration is copied so the passed context's resources are left unchanged;
            // createConfigurationContext returns a separate context instead.
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            return context.createConfigurationContext(config)
        }
    }

    /**
     * Order matters: the binding must exist before setContentView and the setup calls, and
     * licenseManager must be set before setupDeviceId reads the cached id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        licenseManager = LicenseManager.getInstance(this)

        setupToolbar()
        setupDeviceId()
        setupButtons()
    }

    private fun setupToolbar() {
        binding.btnBack.setOnClickListener { finish() }
    }

    /**
     * The id is read once; both click listeners capture that value, so a later change to the
     * cached id shows only after the screen is recreated.
     */
    private fun setupDeviceId() {
        val deviceId = licenseManager.getCachedDeviceId()
        binding.tvDeviceId.text = deviceId
        
        binding.btnCopyDeviceId.setOnClickListener {
            copyDeviceIdToClipboard(deviceId)
        }
        binding.tvDeviceId.setOnClickListener {
            copyDeviceIdToClipboard(deviceId)
        }
    }

    /**
     * Puts the id on the system clipboard as plain text labelled "Device ID" and confirms with a
     * toast.
     */
    private fun copyDeviceIdToClipboard(deviceId: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Device ID", deviceId)
        clipboard.setPrimaryClip(clip)
        showToast(getString(R.string.device_id_copied))
    }

    /**
     * Opens the PIN change dialog. The stored PIN, or "0000" when none is saved, is read once as
     * the dialog opens and handed to the Yes handler together with the three input fields, the
     * preferences and the dialog itself; No only dismisses.
     */
    private fun showParentalControlDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_parental_control)
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        // Width is a fraction of screen width in pixels: on a 1920 px wide display, 0.30 gives 576
        // px; height wraps the content.
        val width = (resources.displayMetrics.widthPixels * 0.30).toInt()
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        val prefs = getSharedPreferences(PARENTAL_PREFS, MODE_PRIVATE)
        val savedPin = prefs.getString(PARENTAL_PASSWORD_KEY, "0000")

        val etCurrentPin = dialog.findViewById<EditText>(R.id.etCurrentPin)
        val etNewPin = dialog.findViewById<EditText>(R.id.etNewPin)
        val etConfirmPin = dialog.findViewById<EditText>(R.id.etConfirmPin)
        val btnYes = dialog.findViewById<TextView>(R.id.btnYes)
        val btnNo = dialog.findViewById<TextView>(R.id.btnNo)

        // The elvis repeats the "0000" default because getString's result is nullable.
        btnYes.setOnClickListener(ChangePinClickListener(etCurrentPin, etNewPin, etConfirmPin, savedPin ?: "0000", this, prefs, dialog))

        btnNo.setOnClickListener { dialog.dismiss() }

        dialog.show()
        // Focus is requested after show so keyboard or D-pad input starts in the current PIN
        // field.
        etCurrentPin.requestFocus()
    }

    /**
     * Edits subtitle size, color and background in local variables; nothing is written until Save,
     * so Cancel or dismissing the dialog discards the choices. The three local functions restyle
     * one button group each, giving the matching button bg_watch_button and the rest
     * bg_main_button.
     */
    private fun showSubtitleSettingsDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_subtitle_settings)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        val width = (resources.displayMetrics.widthPixels * 0.35).toInt()
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Load saved preferences
        var selectedSize = SubtitlePreferences.getSize(this)
        // These vars are captured by the click lambdas below, which reassign them, so Save sees
        // the latest choice from each group.
        var selectedColor = SubtitlePreferences.getColor(this)
        var selectedBg = SubtitlePreferences.getBackground(this)

        // Get views
        val btnSizeSmall = dialog.findViewById<TextView>(R.id.btnSizeSmall)
        val btnSizeMedium = dialog.findViewById<TextView>(R.id.btnSizeMedium)
        val btnSizeLarge = dialog.findViewById<TextView>(R.id.btnSizeLarge)
        
        val btnColorWhite = dialog.findViewById<TextView>(R.id.btnColorWhite)
        val btnColorYellow = dialog.findViewById<TextView>(R.id.btnColorYellow)
        val btnColorGreen = dialog.findViewById<TextView>(R.id.btnColorGreen)
        val btnColorCyan = dialog.findViewById<TextView>(R.id.btnColorCyan)
        
        val btnBgNone = dialog.findViewById<TextView>(R.id.btnBgNone)
        val btnBgBlack = dialog.findViewById<TextView>(R.id.btnBgBlack)
        val btnBgDarkGray = dialog.findViewById<TextView>(R.id.btnBgDarkGray)
        
        val btnSave = dialog.findViewById<TextView>(R.id.btnSave)
        val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)

        // Update selection highlights
        fun updateSizeHighlight(selected: String) {
            // Example: updateSizeHighlight("large") gives small and medium bg_main_button and
            // large bg_watch_button; a value matching no button leaves the whole group
            // unhighlighted.
            btnSizeSmall.setBackgroundResource(if (selected == "small") R.drawable.bg_watch_button else R.drawable.bg_main_button)
            btnSizeMedium.setBackgroundResource(if (selected == "medium") R.drawable.bg_watch_button else R.drawable.bg_main_button)
            btnSizeLarge.setBackgroundResource(if (selected == "large") R.drawable.bg_watch_button else R.drawable.bg_main_button)
        }
        
        fun updateColorHighlight(selected: String) {
            btnColorWhite.setBackgroundResource(if (selected == "white") R.drawable.bg_watch_button else R.drawable.bg_main_button)
            btnColorYellow.setBackgroundResource(if (selected == "yellow") R.drawable.bg_watch_button else R.drawable.bg_main_button)
            btnColorGreen.setBackgroundResource(if (selected == "green") R.drawable.bg_watch_button else R.drawable.bg_main_button)
            btnColorCyan.setBackgroundResource(if (selected == "cyan") R.drawable.bg_watch_button else R.drawable.bg_main_button)
        }
        
        fun updateBgHighlight(selected: String) {
            btnBgNone.setBackgroundResource(if (selected == "none") R.drawable.bg_watch_button else R.drawable.bg_main_button)
            btnBgBlack.setBackgroundResource(if (selected == "black") R.drawable.bg_watch_button else R.drawable.bg_main_button)
            // These literals are what Save hands to SubtitlePreferences.save, so they must match
            // the values its getters return or a reopened dialog shows no highlight.
            btnBgDarkGray.setBackgroundResource(if (selected == "dark_gray") R.drawable.bg_watch_button else R.drawable.bg_main_button)
        }
        
        // Initialize highlights
        updateSizeHighlight(selectedSize)
        updateColorHighlight(selectedColor)
        updateBgHighlight(selectedBg)

        // Size click listeners
        btnSizeSmall.setOnClickListener { selectedSize = "small"; updateSizeHighlight(selectedSize) }
        btnSizeMedium.setOnClickListener { selectedSize = "medium"; updateSizeHighlight(selectedSize) }
        btnSizeLarge.setOnClickListener { selectedSize = "large"; updateSizeHighlight(selectedSize) }

        // Color click listeners
        btnColorWhite.setOnClickListener { selectedColor = "white"; updateColorHighlight(selectedColor) }
        btnColorYellow.setOnClickListener { selectedColor = "yellow"; updateColorHighlight(selectedColor) }
        btnColorGreen.setOnClickListener { selectedColor = "green"; updateColorHighlight(selectedColor) }
        btnColorCyan.setOnClickListener { selectedColor = "cyan"; updateColorHighlight(selectedColor) }

        // Background click listeners
        btnBgNone.setOnClickListener { selectedBg = "none"; updateBgHighlight(selectedBg) }
        btnBgBlack.setOnClickListener { selectedBg = "black"; updateBgHighlight(selectedBg) }
        btnBgDarkGray.setOnClickListener { selectedBg = "dark_gray"; updateBgHighlight(selectedBg) }

        // Save button
        btnSave.setOnClickListener {
            // Writes all three values in one call and then closes the dialog.
            SubtitlePreferences.save(this, selectedSize, selectedColor, selectedBg)
            showToast("Subtitle settings saved")
            dialog.dismiss()
        }

        // Cancel button
        btnCancel.setOnClickListener { dialog.dismiss() }

        dialog.show()
        // Focus always starts on Medium, whatever size was saved.
        btnSizeMedium.requestFocus()
    }

    /**
     * Shows stored playlists in a three-column grid inside a dialog 60% of screen width. Tapping a
     * playlist opens the actions dialog on top of this one, passing this dialog so actions can
     * close both; the add callback opens the playlist type chooser.
     */
    private fun showPlaylistManagerDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_playlist_manager)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        val width = (resources.displayMetrics.widthPixels * 0.60).toInt()
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        val rvPlaylists = dialog.findViewById<RecyclerView>(R.id.rvPlaylists)
        val tvNoPlaylists = dialog.findViewById<TextView>(R.id.tvNoPlaylists)
        val btnClose = dialog.findViewById<ImageView>(R.id.btnClose)

        val adapter = PlaylistGridAdapter(
            onPlaylistClick = { playlist ->
                showPlaylistActionsDialog(dialog, playlist)
            },
            onAddClick = {
                showAddPlaylistTypeDialog()
            }
        )
        
        // With three columns, for example, seven playlists fill two full rows and one item in the
        // third row.
        rvPlaylists.layoutManager = GridLayoutManager(this, 3)
        rvPlaylists.adapter = adapter

        btnClose.setOnClickListener { dialog.dismiss() }

        // Observe playlists
        lifecycleScope.launch {
            // Both the DAO result and the observer are kept in locals so the dismiss listener can
            // detach this exact observer.
            val database = AppDatabase.getDatabase(applicationContext)
            // The observer is tied to the activity's lifecycle, so the grid follows later changes
            // to the stored playlists while the dialog is open; dismissing the dialog removes it.
            val storedPlaylists = database.playlistDao().getAllPlaylists()
            val observer = Observer<List<Playlist>> { playlists ->
                if (playlists.isEmpty()) {
                    // The empty-state text is shown only when there are no playlists and hidden
                    // otherwise.
                    tvNoPlaylists.visibility = View.VISIBLE
                } else {
                    tvNoPlaylists.visibility = View.GONE
                }
                // An empty list is submitted too, so the last deleted playlist leaves the grid.
                adapter.submitList(playlists)
            }
            storedPlaylists.observe(this@SettingsActivity, observer)
            dialog.setOnDismissListener { storedPlaylists.removeObserver(observer) }
        }

        dialog.show()
    }

    /**
     * Dialog of actions for one playlist. Connect and Edit dismiss both this and the parent grid
     * because they leave the screen or switch playlists; Delete closes only this dialog, so the
     * grid stays open and its observer shows the removal.
     */
    private fun showPlaylistActionsDialog(parentDialog: Dialog, playlist: Playlist) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_playlist_options)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        val width = (resources.displayMetrics.widthPixels * 0.35).toInt()
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        val btnConnect = dialog.findViewById<LinearLayout>(R.id.btnConnect)
        val btnEdit = dialog.findViewById<LinearLayout>(R.id.btnEdit)
        val btnDelete = dialog.findViewById<LinearLayout>(R.id.btnDelete)
        val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel)

        // Connect button - switch to this playlist
        btnConnect.setOnClickListener {
            // Both dialogs are dismissed before connecting, because connectToPlaylist finishes
            // this activity.
            dialog.dismiss()
            parentDialog.dismiss()
            connectToPlaylist(playlist)
        }

        // Edit button - open PlaylistManagerActivity
        btnEdit.setOnClickListener {
            dialog.dismiss()
            parentDialog.dismiss()
            // Opens the separate playlist manager screen; this activity stays on the back stack.
            startActivity(Intent(this, PlaylistManagerActivity::class.java))
        }

        // Delete button - close this dialog and ask for confirmation
        btnDelete.setOnClickListener {
            dialog.dismiss()
            showDeletePlaylistConfirmation(playlist, onDeleted = {})
        }

        btnCancel.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * The tapped index maps to the order of options: 0 opens the M3U URL screen and 1 the Xtream
     * screen, so reordering the options needs the when branches reordered too.
     */
    fun showAddPlaylistTypeDialog() {
        val options = arrayOf(
            getString(R.string.add_m3u_url),
            getString(R.string.add_xtream_codes)
        )
        
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(getString(R.string.add_playlist))
            .setItems(options) { _, which ->
                when (which) {
                    0 -> startActivity(Intent(this, AddM3UActivity::class.java))
                    1 -> startActivity(Intent(this, AddXtreamActivity::class.java))
                }
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Runs the DAO calls in lifecycleScope, then reports and moves to MainActivity. Deactivating
     * every playlist comes before activating the chosen one, so the chosen playlist is the one
     * switched on last.
     */
    private fun connectToPlaylist(playlist: Playlist) {
        lifecycleScope.launch {
            val database = AppDatabase.getDatabase(applicationContext)
            val playlistDao = database.playlistDao()
            
            // Deactivate all playlists first
            playlistDao.deactivateAllPlaylists()
            
            // Activate the selected playlist
            playlistDao.activatePlaylist(playlist.id)
            
            showToast(getString(R.string.connected_to, playlist.name))
            
            // Navigate to MainActivity
            val intent = Intent(this@SettingsActivity, MainActivity::class.java)
            startActivity(intent)
            // finish removes Settings so Back from MainActivity does not return here.
            finish()
        }
    }

    /**
     * Asks for confirmation with the playlist name in the message; only the positive button
     * reaches deletePlaylist.
     */
    private fun showDeletePlaylistConfirmation(playlist: Playlist, onDeleted: () -> Unit) {
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(getString(R.string.delete_playlist))
            .setMessage(getString(R.string.delete_playlist_confirm, playlist.name))
            .setPositiveButton(getString(R.string.delete)) { _, _ ->
                deletePlaylist(playlist, onDeleted)
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Deletes the row through the DAO, shows a toast, then runs the caller's callback; an open
     * playlist grid updates through its own observer.
     */
    private fun deletePlaylist(playlist: Playlist, onDeleted: () -> Unit) {
        lifecycleScope.launch {
            val database = AppDatabase.getDatabase(applicationContext)
            val playlistDao = database.playlistDao()
            playlistDao.deletePlaylist(playlist)
            showToast(getString(R.string.playlist_deleted))
            onDeleted()
        }
    }

    /**
     * The three hide-category buttons share one dialog and differ only in title, category type and
     * the getter and setter pair for their own hidden set in HiddenCategoryStore.
     */
    private fun setupButtons() {
        binding.btnChangePlaylist.setOnClickListener {
            val intent = Intent(this, PlaylistSelectorActivity::class.java)
            startActivity(intent)
        }

        binding.btnParentalControl.setOnClickListener {
            showParentalControlDialog()
        }

        binding.btnChangeLanguage.setOnClickListener {
            showLanguageDialog()
        }

        binding.btnHideLiveCategories.setOnClickListener {
            showHideCategoriesDialog("Hide Live Categories", CategoryType.LIVE,
                { HiddenCategoryStore.getHiddenLiveCategories(it) },
                { ctx, h -> HiddenCategoryStore.setHiddenLiveCategories(ctx, h) })
        }

        binding.btnHideVodCategories.setOnClickListener {
            showHideCategoriesDialog("Hide VOD Categories", CategoryType.VOD,
                { HiddenCategoryStore.getHiddenVodCategories(it) },
                { ctx, h -> HiddenCategoryStore.setHiddenVodCategories(ctx, h) })
        }

        binding.btnHideSeriesCategories.setOnClickListener {
            showHideCategoriesDialog("Hide Series Categories", CategoryType.SERIES,
                { HiddenCategoryStore.getHiddenSeriesCategories(it) },
                { ctx, h -> HiddenCategoryStore.setHiddenSeriesCategories(ctx, h) })
        }

        binding.btnLiveStreamFormat.setOnClickListener {
            showLiveStreamFormatDialog()
        }

        binding.btnClearCache.setOnClickListener {
            clearCache()
        }

        binding.btnSubtitleSettings.setOnClickListener {
            showSubtitleSettingsDialog()
        }

        binding.btnUpdateNow.setOnClickListener {
            // This button only shows a toast with its label.
            showToast(getString(R.string.setting_update_now))
        }

        binding.btnUiMode.setOnClickListener {
            showUiModeDialog()
        }
    }

    /**
     * Lets the user force TV or Mobile layout or leave it on Auto, whose label shows what system
     * detection reports. The options and optionValues arrays line up by index. indexOf returns -1
     * for an unknown stored mode and coerceAtLeast(0) turns that into Auto; a stored "mobile"
     * preselects index 2.
     */
    private fun showUiModeDialog() {
        val currentMode = DeviceUtils.getUiModePreference(this)
        val isSystemTv = DeviceUtils.isSystemTvDevice(this)

        val autoLabel = "Auto (${if (isSystemTv) "TV" else "Mobile"})"
        val options = arrayOf(
            autoLabel,
            "TV",
            "Mobile"
        )
        val optionValues = arrayOf("auto", "tv", "mobile")

        val currentIndex = optionValues.indexOf(currentMode).coerceAtLeast(0)

        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(getString(R.string.setting_ui_mode))
            .setSingleChoiceItems(options, currentIndex) { dialog, which ->
                DeviceUtils.setUiModePreference(this, optionValues[which])
                showToast(getString(R.string.setting_ui_mode) + ": " + options[which])
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Deletes the cache directory with everything under it, then clears all watch history. An
     * exception from either step skips the remaining work and shows the failure toast instead.
     */
    private fun clearCache() {
        lifecycleScope.launch {
            try {
                // Clear internal cache directory
                cacheDir.deleteRecursively()
                
                // Clear Watch History
                val database = AppDatabase.getDatabase(applicationContext)
                database.watchHistoryDao().clearAllHistory()
                
                showToast(getString(R.string.cache_cleared))
            } catch (e: Exception) {
                showToast(getString(R.string.cache_clear_failed))
            }
        }
    }

    /**
     * Builds the hide-categories dialog for one category type after loading data on the IO
     * dispatcher: the active playlist, or the first stored playlist when none is active, then that
     * playlist's categories of this type. It stops with a toast when there is no playlist or no
     * category. Save writes the adapter's hidden names through saveHidden.
     */
    private fun showHideCategoriesDialog(title: String, type: CategoryType, getHidden: (Context) -> Set<String>, saveHidden: (Context, Set<String>) -> Unit) {
        lifecycleScope.launch {
            val database = AppDatabase.getDatabase(applicationContext)
            
            // Get active playlist on background thread
            val playlist = withContext(Dispatchers.IO) {
                loadActivePlaylist(database) ?: 
                database.playlistDao().getAllPlaylistsList().firstOrNull()
            } ?: run {
                showToast("No active playlist")
                return@launch
            }

            // Get categories on background thread
            val categories = withContext(Dispatchers.IO) {
                when (type) {
                    // Categories are looked up by the playlist's id and the category type.
                    CategoryType.LIVE -> loadCategoriesByType(database, playlist, type)
                    CategoryType.VOD -> loadCategoriesByType(database, playlist, type)
                    CategoryType.SERIES -> loadCategoriesByType(database, playlist, type)
                    else -> emptyList()
                }
            }

            if (categories.isEmpty()) {
                showToast("No categories found")
                return@launch
            }

            // Names are deduplicated and sorted, so same-named categories share one entry:
            // ["Sports", "News", "Sports"] becomes ["News", "Sports"].
            val categoryNames = categories.map { it.name }.distinct().sorted()
            val context = applicationContext
            // A mutable copy of the stored set is passed to the adapter, so this dialog starts
            // from what was saved.
            val currentHidden = getHidden(context).toMutableSet()

            // Create custom dialog
            val dialog = Dialog(this@SettingsActivity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_hide_categories)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            
            val width = (resources.displayMetrics.widthPixels * 0.35).toInt()
            // Unlike the other dialogs the height is fixed at 75% of screen height so a long list
            // scrolls inside it; a 1080 px tall screen gives 810 px.
            dialog.window?.setLayout(width, (resources.displayMetrics.heightPixels * 0.75).toInt())

            val tvTitle = dialog.findViewById<TextView>(R.id.tvDialogTitle)
            tvTitle.text = title

            val rvCategories = dialog.findViewById<RecyclerView>(R.id.rvCategories)
            rvCategories.layoutManager = LinearLayoutManager(this@SettingsActivity)
            
            val adapter = CategoryHideAdapter(categoryNames, currentHidden)
            rvCategories.adapter = adapter

            // Show All calls deselectAll and Select All calls selectAll; neither change is stored
            // until Save.
            dialog.findViewById<TextView>(R.id.btnShowAll).setOnClickListener {
                adapter.deselectAll()
            }

            dialog.findViewById<TextView>(R.id.btnSelectAll).setOnClickListener {
                adapter.selectAll()
            }

            dialog.findViewById<TextView>(R.id.btnSave).setOnClickListener {
                saveHidden(context, adapter.getHiddenNames())
                showToast("Categories updated")
                dialog.dismiss()
            }

            dialog.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        }
    }

    /**
     * Reuses the language selector layout and LanguageAdapter to pick the live stream format. Each
     * format is wrapped as a Language whose code is the stored value, and a pick is saved at once
     * under STREAM_FORMAT_KEY before the dialog closes.
     */
    private fun showLiveStreamFormatDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_language_selector)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        val width = (resources.displayMetrics.widthPixels * 0.40).toInt()
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        val tvTitle = dialog.findViewById<TextView>(R.id.tvDialogTitle)
        val rvLanguages = dialog.findViewById<RecyclerView>(R.id.rvLanguages)
        val btnClose = dialog.findViewById<ImageView>(R.id.btnClose)

        tvTitle.text = getString(R.string.setting_live_stream_format)

        val prefs = getSharedPreferences(STREAM_FORMAT_PREFS, MODE_PRIVATE)
        // The current value goes to the adapter together with the list; a missing entry counts as
        // FORMAT_DEFAULT.
        val currentFormat = prefs.getString(STREAM_FORMAT_KEY, FORMAT_DEFAULT) ?: FORMAT_DEFAULT

        val formatNames = listOf("Default", "MPEGTS (.ts)", "HLS (.m3u8)")
        val formatValues = listOf(FORMAT_DEFAULT, FORMAT_TS, FORMAT_M3U8)
        // Names and values pair by index, so index 1 becomes Language("ts", "MPEGTS (.ts)",
        // "MPEGTS (.ts)"); the two lists must stay the same length and order.
        val formatList = formatNames.mapIndexed { i, name -> Language(formatValues[i], name, name) }

        val adapter = LanguageAdapter(formatList, currentFormat) { format ->
            prefs.edit().putString(STREAM_FORMAT_KEY, format.code).apply()
            showToast("${getString(R.string.setting_live_stream_format)}: ${format.name}")
            dialog.dismiss()
        }

        rvLanguages.layoutManager = LinearLayoutManager(this)
        rvLanguages.adapter = adapter

        btnClose.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Short toast anchored to this activity; also used from the coroutines above once they return
     * to the main thread.
     */
    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Lists supportedLanguages with the saved code passed as current; a pick calls setLocale,
     * which restarts the app, then dismisses the dialog.
     */
    private fun showLanguageDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_language_selector)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        val width = (resources.displayMetrics.widthPixels * 0.40).toInt()
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        val rvLanguages = dialog.findViewById<RecyclerView>(R.id.rvLanguages)
        val btnClose = dialog.findViewById<ImageView>(R.id.btnClose)

        val prefs = getSharedPreferences(LANGUAGE_PREFS, MODE_PRIVATE)
        // The "en" default matches the fallback in applyLocale, so both agree when nothing has
        // been saved.
        val currentLanguage = prefs.getString(LANGUAGE_CODE_KEY, "en") ?: "en"

        val adapter = LanguageAdapter(supportedLanguages, currentLanguage) { language ->
            setLocale(language.code)
            dialog.dismiss()
        }

        rvLanguages.layoutManager = LinearLayoutManager(this)
        rvLanguages.adapter = adapter

        btnClose.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Saves the code, applies the locale to this activity's resources and the JVM default, then
     * restarts from MainActivity. apply() updates the in-memory preferences at once, so activities
     * created after the restart read the new code even if the disk write has not finished.
     */
    fun setLocale(languageCode: String) {
        val prefs = getSharedPreferences(LANGUAGE_PREFS, MODE_PRIVATE)
        prefs.edit().putString(LANGUAGE_CODE_KEY, languageCode).apply()

        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)

        // Restart MainActivity and finish all others to apply language change
        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TASK removes every activity in the task and only works together with NEW_TASK,
            // so MainActivity starts as the only activity.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
        finish()
    }
}
