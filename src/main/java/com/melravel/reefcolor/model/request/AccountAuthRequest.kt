/*
 * Groups account credential fields that all default to null, so each caller sets only the ones it
 * needs. With no SerializedName, a reflective serializer such as Gson uses these snake_case names
 * as keys.
 */
package com.melravel.reefcolor.model.request

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class AccountAuthRequest(
    val country_code: String? = null,
    val credential_type: String? = null,
    val email: String? = null,
    val mobile: String? = null,
    val password: String? = null,
    val new_password: String? = null,
    val verify_code: String? = null,
    val scene: String? = null,
    val reason_code: String? = null,
    val verification_proof: String? = null,
    val refresh_token: String? = null,
)
