package com.test.fastplayer.ui.settings

import android.app.Dialog
import android.content.SharedPreferences
import android.view.View
import android.widget.EditText
import com.test.fastplayer.R

    /**
     * Click listener that passes the three fields, name, activity, preferences, dialog and clicked
     * view to handleClick37.
     */
    internal class ClickListener37(
        val editText1: EditText,
        val editText2: EditText,
        val editText3: EditText,
        val name: String,
        val activity: SettingsActivity,
        val preferences: SharedPreferences,
        val dialog: Dialog
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            handleClick37(editText1, editText2, editText3, name, activity, preferences, dialog, view)
        }
    }

    /**
     * Body of the parental-PIN Yes click. The checks run in this order and only the first failure
     * is reported.
     */
    internal fun handleClick37(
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
