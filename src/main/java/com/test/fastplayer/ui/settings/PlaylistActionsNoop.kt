/*
 * A zero-argument callback that does nothing when invoked.
 */
package com.test.fastplayer.ui.settings

import kotlin.jvm.internal.Lambda

    internal object PlaylistActionsNoop : Lambda<Unit>(0), () -> Unit {
        override fun invoke() {}
    }
