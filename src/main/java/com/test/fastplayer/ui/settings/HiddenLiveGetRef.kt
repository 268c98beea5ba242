package com.test.fastplayer.ui.settings

import android.content.Context
import com.test.fastplayer.util.HiddenCategoryStore
import kotlin.jvm.internal.FunctionReferenceImpl

    /**
     * Bound reference to getHiddenLiveCategories; the receiver must be a HiddenCategoryStore or invoke
     * throws ClassCastException.
     */
    internal class HiddenLiveGetRef(receiver: Any) :
        FunctionReferenceImpl(1, receiver, HiddenCategoryStore::class.java, "getHiddenLiveCategories", "getHiddenLiveCategories(Landroid/content/Context;)Ljava/util/Set;", 0),
        Function1<Context, Any?> {
        override fun invoke(context: Context): Set<String> = (receiver as HiddenCategoryStore).getHiddenLiveCategories(context)
    }
