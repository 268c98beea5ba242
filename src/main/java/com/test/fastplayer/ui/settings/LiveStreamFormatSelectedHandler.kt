/*
 * Handles a picked stream-format item: it saves the item's code under the stream-format key, shows
 * a toast made of the setting label and the item's name, then closes the dialog.
 */
package com.test.fastplayer.ui.settings

import android.app.Dialog
import android.content.SharedPreferences
import com.test.fastplayer.R
import kotlin.jvm.internal.Lambda

    internal class LiveStreamFormatSelectedHandler(
        private val prefs: SharedPreferences,
        private val activity: SettingsActivity,
        private val dialog: Dialog
    ) : Lambda<Unit>(1), (Language) -> Unit {
        override fun invoke(selected: Language) {
            prefs.edit().putString(SettingsActivity.STREAM_FORMAT_KEY, selected.code).apply()
            activity.showToast(activity.getString(R.string.setting_live_stream_format) + ": " + selected.name)
            dialog.dismiss()
        }
    }
