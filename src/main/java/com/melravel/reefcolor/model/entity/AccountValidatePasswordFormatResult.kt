/*
 * Reports, as one required flag, whether a password's format is valid.
 */
package com.melravel.reefcolor.model.entity

data class AccountValidatePasswordFormatResult(
    val valid: Boolean,
)
