/*
 * A zero-argument callback that first dismisses the given dialog, then asks the settings activity
 * to open the add-playlist-type dialog.
 */
package com.test.fastplayer.ui.settings

import android.app.Dialog
import kotlin.jvm.internal.Lambda

    internal class AddPlaylistTypeAction(
        private val dialog: Dialog,
        private val activity: SettingsActivity
    ) : Lambda<Unit>(0), () -> Unit {
        override fun invoke() {
            dialog.dismiss()
            activity.showAddPlaylistTypeDialog()
        }
    }
