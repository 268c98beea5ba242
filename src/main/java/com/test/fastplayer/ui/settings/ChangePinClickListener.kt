package com.test.fastplayer.ui.settings

import android.app.Dialog
import android.content.SharedPreferences
import android.view.View
import android.widget.EditText
import com.test.fastplayer.R

    /**
     * Click listener that passes the three PIN fields, the saved PIN, activity, preferences, dialog
     * and clicked view to changeParentalPin.
     */
    internal class ChangePinClickListener(
        val etCurrentPin: EditText,
        val etNewPin: EditText,
        val etConfirmPin: EditText,
        val savedPin: String,
        val activity: SettingsActivity,
        val prefs: SharedPreferences,
        val dialog: Dialog
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            changeParentalPin(etCurrentPin, etNewPin, etConfirmPin, savedPin, activity, prefs, dialog, view)
        }
    }

    /**
     * Body of the parental-PIN Yes click. The checks run in this order and only the first failure
     * is reported.
     */
    internal fun changeParentalPin(
        etCurrentPin: EditText,
        etNewPin: EditText,
        etConfirmPin: EditText,
        savedPin: String,
        activity: SettingsActivity,
        prefs: SharedPreferences,
        dialog: Dialog,
        view: View?
    ) {
        val currentPin = etCurrentPin.text.toString()
        val newPin = etNewPin.text.toString()
        val confirmPin = etConfirmPin.text.toString()

        when {
            // A wrong current PIN is shown even when the new PIN is also invalid.
            currentPin != savedPin -> activity.showToast(activity.getString(R.string.incorrect_current_pin))
            newPin.length != 4 -> activity.showToast(activity.getString(R.string.enter_4_digit_pin))
            !newPin.all { it.isDigit() } -> activity.showToast(activity.getString(R.string.pin_numbers_only))
            newPin != confirmPin -> activity.showToast(activity.getString(R.string.pins_not_match))
            else -> {
                // apply() writes to disk asynchronously, but the new value is in memory at
                // once, so the next read already sees it.
                prefs.edit().putString(activity.PARENTAL_PASSWORD_KEY, newPin).apply()
                activity.showToast(activity.getString(R.string.parental_pin_saved))
                dialog.dismiss()
            }
        }
    }
