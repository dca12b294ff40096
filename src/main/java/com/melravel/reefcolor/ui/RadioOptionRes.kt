/*
 * Parcelable radio choice: a title resource, a stored value and an analytic name.
 */
package com.melravel.reefcolor.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RadioOptionRes(val titleRes: Int, val value: Int, val analyticName: String) : Parcelable
