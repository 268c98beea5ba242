package com.test.fastplayer.ui.settings

/**
 * A choice in the language dialog; the stream-format dialog reuses it with the stored value as
 * code.
 */
data class Language(
    val code: String,
    val name: String,
    val nativeName: String
)
