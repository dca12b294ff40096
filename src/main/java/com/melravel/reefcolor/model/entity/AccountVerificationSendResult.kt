/*
 * Describes a sent verification by its scene, credential type and expiry and resend values; all
 * are optional.
 */
package com.melravel.reefcolor.model.entity

data class AccountVerificationSendResult(
    val credential_type: String? = null,
    val expires_in: Int? = null,
    val resend_after: Int? = null,
    val scene: String? = null,
)
