/*
 * Records a verification outcome with its proof, scene and expiry; all fields are required.
 */
package com.melravel.reefcolor.model.entity

data class AccountVerifyVerificationCodeResult(
    val expires_in: Int,
    val scene: String,
    val verification_proof: String,
    val verified: Boolean,
)
