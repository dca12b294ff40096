/*
 * Dispatches on branch: branch 0 casts the constructor fields to camera types and passes them to
 * UseCaseCameraConfig.Companion.a. Every other branch reads email and password text from
 * MutableState holders and validates them. On success it stores them in ForgotPasswordDataHolder
 * and asks the AccountViewModel to send a verification code.
 */
package androidx.camera.camera2.config

import android.content.Context
import android.util.Patterns
import androidx.camera.camera2.adapter.GraphStateToCameraStateAdapter
import androidx.camera.camera2.adapter.SessionConfigAdapter
import androidx.camera.camera2.impl.CameraGraphConfigProvider
import androidx.camera.core.impl.SessionProcessor
import androidx.compose.runtime.MutableState
import auth.ForgotPasswordDataHolder
import com.melravel.reefcolor.R
import com.melravel.reefcolor.ui.account.AccountViewModel
import functions.Action
import runtime.Unit
import text.StringUtils
import app.device.AppUtils

// Shared action: branch 0 builds the camera config, any other branch handles the forgot/reset password form.
class b_2(
    @JvmField val context: Any?,
    @JvmField val isReset: Boolean,
    @JvmField val viewModel: Any?,
    @JvmField val email: Any?,
    @JvmField val password: Any?,
    @JvmField val branch: Int
) : Action {

    override fun invoke(): Any? {
        when (branch) {
            0 -> {
                // The fields mean different things per branch, so passing branch 0 with account
                // values throws ClassCastException.
                val cameraGraphConfigProvider = email as CameraGraphConfigProvider
                val graphStateToCameraStateAdapter = password as GraphStateToCameraStateAdapter
                return UseCaseCameraConfig.Companion.a(
                    context as SessionConfigAdapter,
                    isReset,
                    viewModel as SessionProcessor,
                    cameraGraphConfigProvider,
                    graphStateToCameraStateAdapter
                )
            }
            else -> {
                // Trimming first means an email of only spaces becomes empty and fails the length
                // check below.
                val emailText = StringUtils.trim((email as MutableState<*>).value as String).toString()
                val passwordText = StringUtils.trim((password as MutableState<*>).value as String).toString()
                val context = this.context as Context
                // The email must be non-empty, non-blank and match Android's EMAIL_ADDRESS
                // pattern; otherwise the outer else shows a toast.
                if (emailText.length != 0 && !StringUtils.isBlank(emailText) && Patterns.EMAIL_ADDRESS.matcher(StringUtils.trim(emailText).toString()).matches()) {
                    // The pattern asks for 8 to 20 characters with at least one letter and one
                    // digit, so "abc12345" has the shape it describes.
                    if (passwordText.length == 0 || (StringUtils.isBlank(passwordText) || !Regex("^(?=.*[A-Za-z])(?=.*\\d).{8,20}$").d(passwordText))) {
                        AppUtils.showInfoToast(context.getString(R.string.password_input_hint))
                    } else {
                        // isReset also picks the purpose string sent below: "reset_password" when
                        // true, "forgot_password" otherwise.
                        ForgotPasswordDataHolder.email = emailText
                        ForgotPasswordDataHolder.password = passwordText
                        ForgotPasswordDataHolder.isReset = isReset
                        (viewModel as AccountViewModel).sendVerificationCode(null, emailText, if (isReset) "reset_password" else "forgot_password", isReset)
                    }
                } else {
                    AppUtils.showInfoToast(context.getString(2131951944))
                }
                // Both validation failures and a sent request return the same Unit value.
                return Unit.INSTANCE
            }
        }
    }
}
