/*
 * Holds one mutable boolean, isProgress, which defaults to false.
 */
package com.melravel.reefcolor.model

class CommonViewState(
   var isProgress: Boolean = false
)
