/*
 * Applies a stored language choice to each subclassing activity: attachBaseContext swaps in a
 * context rebuilt with the locale read from private preferences.
 */
package com.test.fastplayer.ui

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

/**
 * Base activity that handles locale configuration for all activities
 */
open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(updateLocale(newBase))
    }

    companion object {
        private const val LANGUAGE_PREFS = "language_prefs"
        private const val LANGUAGE_CODE_KEY = "language_code"

        fun updateLocale(context: Context): Context {
            val prefs = context.getSharedPreferences(LANGUAGE_PREFS, Context.MODE_PRIVATE)
            // Falls back to "en" when no code is stored, so first launches use English.
            val languageCode = prefs.getString(LANGUAGE_CODE_KEY, "en") ?: "en"

            val locale = Locale(languageCode)
            // Also sets the JVM-wide default locale, affecting later default-locale formatting.
            Locale.setDefault(locale)

            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)

            return context.createConfigurationContext(configuration)
        }
    }
}
