package com.melravel.reefcolor.ui.account

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Adapts a Kotlin function to a LiveData observer; equality follows the wrapped function
class CallbackObserver(
  private val callback: (Any?) -> Any?,
  private val kind: Int
) : Observer<Any?>, FunctionAdapter {
  /**
   * Any observer adapter wrapping an equal function counts as equal, so an equal wrapper can be
   * used to remove this observer.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is Observer<*> || other !is FunctionAdapter) return false
    return callback == other.getFunctionDelegate()
  }

  override fun getFunctionDelegate(): Function<*> = callback

  /**
   * Kept consistent with equals.
   */
  override fun hashCode(): Int = callback.hashCode()

  override fun onChanged(value: Any?) {
    callback(value)
  }
}
