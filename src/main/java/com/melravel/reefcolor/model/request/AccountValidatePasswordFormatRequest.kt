/*
 * Wraps one required password string whose format is to be checked.
 */
package com.melravel.reefcolor.model.request

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class AccountValidatePasswordFormatRequest(
    val password: String,
)
