package com.test.fastplayer.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

/**
 * UI mode chosen in Settings: "auto" follows the device, "tv" and "mobile" force one.
 */
object DeviceUtils {
    private const val PREFS = "ui_mode_prefs"
    private const val KEY_UI_MODE = "ui_mode"

    fun isTvMode(context: Context): Boolean = when (getUiModePreference(context)) {
        "tv" -> true
        "mobile" -> false
        else -> isSystemTvDevice(context)
    }

    fun getUiModePreference(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_UI_MODE, "auto") ?: "auto"

    fun setUiModePreference(context: Context, mode: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_UI_MODE, mode).apply()
    }

    fun isSystemTvDevice(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
