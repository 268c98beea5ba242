package com.test.fastplayer.ui.settings

import android.app.Dialog
import android.content.SharedPreferences
import android.view.View
import android.widget.EditText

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
