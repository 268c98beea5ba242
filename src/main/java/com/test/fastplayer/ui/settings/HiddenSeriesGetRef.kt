package com.test.fastplayer.ui.settings

import android.content.Context
import com.test.fastplayer.util.HiddenCategoryStore
import kotlin.jvm.internal.FunctionReferenceImpl

    /**
     * Bound reference to getHiddenSeriesCategories; the receiver must be a HiddenCategoryStore or invoke
     * throws ClassCastException.
     */
    internal class HiddenSeriesGetRef(receiver: Any) :
        FunctionReferenceImpl(1, receiver, HiddenCategoryStore::class.java, "getHiddenSeriesCategories", "getHiddenSeriesCategories(Landroid/content/Context;)Ljava/util/Set;", 0),
        Function1<Context, Any?> {
        override fun invoke(context: Context): Set<String> = (receiver as HiddenCategoryStore).getHiddenSeriesCategories(context)
    }
