package com.test.fastplayer.util

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.Window
import android.widget.Toast
import com.test.fastplayer.R
import com.test.fastplayer.databinding.DialogEnterPinBinding

/**
 * Runs an action behind the parental PIN when the category name marks adult content.
 */
object ParentalHelper {

    private const val PARENTAL_PREFS = "parental_prefs"
    private const val PARENTAL_PASSWORD_KEY = "parental_password"
    private const val DEFAULT_PIN = "0000"
    private val LOCKED_KEYWORDS = listOf("adult", "xxx", "18+")

    fun verifyAndRun(context: Context, categoryName: String?, action: () -> Unit) {
        val name = categoryName?.lowercase() ?: ""
        if (LOCKED_KEYWORDS.none { name.contains(it) }) {
            action()
            return
        }

        val savedPin = context.getSharedPreferences(PARENTAL_PREFS, Context.MODE_PRIVATE)
            .getString(PARENTAL_PASSWORD_KEY, DEFAULT_PIN)
        val binding = DialogEnterPinBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        binding.btnConfirm.setOnClickListener {
            if (binding.etPin.text.toString() == savedPin) {
                dialog.dismiss()
                action()
            } else {
                Toast.makeText(context, R.string.incorrect_pin, Toast.LENGTH_SHORT).show()
            }
        }
        binding.btnCancel.setOnClickListener { dialog.dismiss() }

        dialog.show()
        binding.etPin.requestFocus()
    }
}
