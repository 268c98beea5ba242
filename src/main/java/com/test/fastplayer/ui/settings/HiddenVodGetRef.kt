package com.test.fastplayer.ui.settings

import android.content.Context
import com.test.fastplayer.util.HiddenCategoryStore
import kotlin.jvm.internal.FunctionReferenceImpl

    /**
     * Bound reference to getHiddenVodCategories; the receiver must be a HiddenCategoryStore or invoke throws
     * ClassCastException.
     */
    internal class HiddenVodGetRef(receiver: Any) :
        FunctionReferenceImpl(1, receiver, HiddenCategoryStore::class.java, "getHiddenVodCategories", "getHiddenVodCategories(Landroid/content/Context;)Ljava/util/Set;", 0),
        Function1<Context, Any?> {
        override fun invoke(context: Context): Set<String> = (receiver as HiddenCategoryStore).getHiddenVodCategories(context)
    }
