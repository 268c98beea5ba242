package com.test.fastplayer.ui.settings

import android.content.Context
import com.test.fastplayer.util.HiddenCategoryStore
import kotlin.jvm.internal.FunctionReferenceImpl

    /**
     * Bound two-argument reference to setHiddenLiveCategories; a receiver that is not a HiddenCategoryStore
     * makes invoke throw ClassCastException.
     */
    internal class HiddenLiveSaveRef(receiver: Any) :
        FunctionReferenceImpl(2, receiver, HiddenCategoryStore::class.java, "setHiddenLiveCategories", "setHiddenLiveCategories(Landroid/content/Context;Ljava/util/Set;)V", 0),
        Function2<Context, Set<String>, Any?> {
        override fun invoke(p1: Context, p2: Set<String>) {
            (receiver as HiddenCategoryStore).setHiddenLiveCategories(p1, p2)
        }
    }
