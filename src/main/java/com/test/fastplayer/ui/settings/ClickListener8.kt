package com.test.fastplayer.ui.settings

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

    /**
     * Keeps the Ref itself rather than its value, so each click sees the latest
     * DetailedDownloadStats assigned.
     */
    internal class ClickListener8(
        val ref: Ref.ObjectRef<DetailedDownloadStats?>,
        val textView1: TextView,
        val textView2: TextView,
        val textView3: TextView,
        val textView4: TextView
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            handleClick8(
                ref,
                textView1,
                textView2,
                textView3,
                textView4,
                view
            )
        }
    }
