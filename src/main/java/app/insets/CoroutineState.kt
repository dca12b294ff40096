package app.insets

import kotlinx.coroutines.CoroutineScope

class CoroutineState {
        /**
         * The request block BaseViewModel.launchRequest runs; showLoading asks for the progress
         * state around it.
         */
        var onRequest: (suspend CoroutineScope.() -> Unit)? = null
        var showLoading: Boolean = false
    }
