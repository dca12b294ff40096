/*
 * Gives an account's status, deletion state, home region and masked email and mobile; each
 * property defaults to null.
 */
package com.melravel.reefcolor.model.entity

data class AccountProfile(
    val deletion_status: String? = null,
    val home_region: String? = null,
    val primary_email_masked: String? = null,
    val primary_mobile_masked: String? = null,
    val status: String? = null,
    val user_id: String? = null,
)
