package com.melravel.reefcolor.ui.account

/** The steps of the delete-account flow, in the order DeleteAccountScreen goes through them. */
enum class DeleteStep {
    IDENTITY_VERIFY,
    CONFIRM_CODE,
    CONFIRM_DELETE,
    PROCESSING,
    SUCCESS,
    FAILED,
}
