/*
 * Wraps one nullable flag telling whether a password reset succeeded.
 */
package com.melravel.reefcolor.model.entity

data class AccountPasswordResetResult(
    val reset_success: Boolean? = null,
)
