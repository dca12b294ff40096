/*
 * Focuses the first requester in the list; an empty list throws.
 */
package com.melravel.reefcolor.ui.account

import androidx.compose.ui.focus.FocusRequester

private suspend fun List<FocusRequester>.requestFirstFocus() {
  this[0].requestFocus()
}
