/*
 * A one-argument callback for a picked Language: it dismisses the dialog, then passes that
 * language's code to the activity's setLocale.
 */
package com.test.fastplayer.ui.settings

import android.app.Dialog
import kotlin.jvm.internal.Lambda

    internal class LanguageSelectedHandler(
        private val dialog: Dialog,
        private val activity: SettingsActivity
    ) : Lambda<Unit>(1), (Language) -> Unit {
        override fun invoke(language: Language) {
            dialog.dismiss()
            activity.setLocale(language.code)
        }
    }
