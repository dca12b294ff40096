/*
 * Carries a deletion status and a session-revoked flag, both defaulting to null.
 */
package com.melravel.reefcolor.model.entity

data class AccountDeletionResult(
    val deletion_status: String? = null,
    val session_revoked: Boolean? = null,
)
