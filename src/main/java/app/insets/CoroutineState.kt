@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.insets

import kotlin.coroutines.jvm.internal.SuspendLambda

class CoroutineState {
        /**
         * SuspendLambda is internal to the Kotlin runtime; the file-level suppression lets it be
         * referenced.
         */
        var continuation: SuspendLambda? = null
        var active: Boolean = false
    }
