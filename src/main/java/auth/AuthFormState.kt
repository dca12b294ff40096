package auth

/**
 * Form values carried between the account screens: login or registration sets them before opening
 * VerificationActivity, and a successful password reset leaves successPending for the reset
 * screen to close on.
 */
object AuthFormState {
    @JvmField var account: String? = null
    @JvmField var password: String? = null
    @JvmField var isRegister: Boolean = false
    @JvmField var isVerified: Boolean = false
    @JvmField var successPending: Boolean = false
    /** The text of the last toast TaskRunnable showed. */
    @JvmField var lastToastMessage: String? = null
}
