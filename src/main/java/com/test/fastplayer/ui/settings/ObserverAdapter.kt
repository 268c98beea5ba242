/*
 * Wraps a Kotlin function so that it can be registered as a LiveData Observer, and hands each
 * value from onChanged straight to that function.
 */
package com.test.fastplayer.ui.settings

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

    // Adapts a Kotlin function to a LiveData Observer; equality follows the wrapped function.
    internal class ObserverAdapter(private val function: Function1<Any?, Unit>) :
        Observer<Any?>, FunctionAdapter {
        override fun getFunctionDelegate(): Function<*> = function

        override fun onChanged(t: Any?) {
            function.invoke(t)
        }

        override fun equals(other: Any?): Boolean =
            other is Observer<*> && other is FunctionAdapter &&
                    functionDelegate == other.functionDelegate

        /**
         * Hashing the delegate keeps hashCode consistent with equals, so equal adapters also hash
         * alike.
         */
        override fun hashCode(): Int = functionDelegate.hashCode()
    }
