/*
 * Performs one-time member injection for eight Hilt-backed activities when the activity's context
 * becomes available. The index chosen at construction tells which Hilt_ base class the stored
 * activity is; the listener casts to that class, checks its injected flag, and on the first call
 * casts the activity's generated component to the matching injector or entry-point interface and
 * asks it to inject the activity. The injected flag on the activity is the shared state that keeps
 * repeated callbacks from injecting twice.
 */
package app.callbacks;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.melravel.reefcolor.base.BaseComponentActivity;
import com.melravel.reefcolor.ui.about.AboutActivity;
import com.melravel.reefcolor.ui.about.Hilt_AboutActivity;
import com.melravel.reefcolor.ui.account.DeleteAccountActivity;
import com.melravel.reefcolor.ui.account.DeleteAccountEntryPoint;
import com.melravel.reefcolor.ui.account.Hilt_DeleteAccountActivity;
import com.melravel.reefcolor.ui.account.Hilt_LoginActivity;
import com.melravel.reefcolor.ui.account.Hilt_RegisterActivity;
import com.melravel.reefcolor.ui.account.Hilt_ResetPasswordActivity;
import com.melravel.reefcolor.ui.account.Hilt_UserInfoActivity;
import com.melravel.reefcolor.ui.account.Hilt_VerificationActivity;
import com.melravel.reefcolor.ui.account.LoginActivity;
import com.melravel.reefcolor.ui.account.LoginActivityInjector;
import com.melravel.reefcolor.ui.account.RegisterActivity;
import com.melravel.reefcolor.ui.account.RegisterActivityInjector;
import com.melravel.reefcolor.ui.account.ResetPasswordActivity;
import com.melravel.reefcolor.ui.account.ResetPasswordActivityInjector;
import com.melravel.reefcolor.ui.account.UserInfoActivity;
import com.melravel.reefcolor.ui.account.UserInfoActivityInjector;
import com.melravel.reefcolor.ui.account.VerificationActivity;
import com.melravel.reefcolor.ui.account.VerificationActivityInjector;
import com.melravel.reefcolor.ui.feedback.FeedbackActivity;
import com.melravel.reefcolor.ui.feedback.Hilt_FeedbackActivity;
import com.melravel.reefcolor.ui.feedback.FeedbackActivityEntryPoint;

import dagger.hilt.internal.UnsafeCasts;

public final class HiltContextListener implements OnContextAvailableListener {
    /**
     * Must be an instance of the Hilt_ class that index selects, otherwise the first cast in
     * onContextAvailable throws ClassCastException.
     */
    public final BaseComponentActivity activity;
    /**
     * 0 About, 1 DeleteAccount, 2 Login, 3 Register, 4 ResetPassword, 5 UserInfo, 6 Verification;
     * any other value, negative ones included, is treated as Feedback.
     */
    public final int index;

    public HiltContextListener(BaseComponentActivity baseComponentActivity, int index) {
        this.index = index;
        this.activity = baseComponentActivity;
    }

    /**
     * The context argument is not read; the callback only marks the moment at which injection
     * runs.
     */
    @Override
    public final void onContextAvailable(Context context) {
        switch (this.index) {
            case 0: {
                Hilt_AboutActivity hiltActivity = (Hilt_AboutActivity) this.activity;
                // Checked before any component work, so a second notification for the same
                // activity does nothing.
                if (!hiltActivity.injected) {
                    // Set before injecting, so even if injection throws, later callbacks do not
                    // try again.
                    hiltActivity.injected = true;
                    // The component must implement AboutActivityInjector; this cast ties the
                    // branch to the entry point declared for AboutActivity.
                    AboutActivityInjector aboutActivityInjector = (AboutActivityInjector) hiltActivity.generatedComponent();
                    // unsafeCast only changes the static type; the injector receives the same
                    // activity instance.
                    aboutActivityInjector.injectAboutActivity((AboutActivity) UnsafeCasts.unsafeCast(hiltActivity));
                }
                break;
            }
            case 1: {
                // Delete-account uses an entry-point interface instead of an injector type, but
                // keeps the same check, set, cast and inject order.
                Hilt_DeleteAccountActivity hiltActivity = (Hilt_DeleteAccountActivity) this.activity;
                if (!hiltActivity.injected) {
                    hiltActivity.injected = true;
                    DeleteAccountEntryPoint deleteAccountEntryPoint = (DeleteAccountEntryPoint) hiltActivity.generatedComponent();
                    deleteAccountEntryPoint.injectDeleteAccountActivity((DeleteAccountActivity) UnsafeCasts.unsafeCast(hiltActivity));
                }
                break;
            }
            case 2: {
                // Cases 2 to 6 repeat the About branch with their own Hilt_ base class and
                // injector interface.
                Hilt_LoginActivity hiltActivity = (Hilt_LoginActivity) this.activity;
                if (!hiltActivity.injected) {
                    hiltActivity.injected = true;
                    LoginActivityInjector loginActivityInjector = (LoginActivityInjector) hiltActivity.generatedComponent();
                    loginActivityInjector.injectLoginActivity((LoginActivity) UnsafeCasts.unsafeCast(hiltActivity));
                }
                break;
            }
            case 3: {
                Hilt_RegisterActivity hiltActivity = (Hilt_RegisterActivity) this.activity;
                if (!hiltActivity.injected) {
                    hiltActivity.injected = true;
                    RegisterActivityInjector registerActivityInjector = (RegisterActivityInjector) hiltActivity.generatedComponent();
                    registerActivityInjector.injectRegisterActivity((RegisterActivity) UnsafeCasts.unsafeCast(hiltActivity));
                }
                break;
            }
            case 4: {
                Hilt_ResetPasswordActivity hiltActivity = (Hilt_ResetPasswordActivity) this.activity;
                if (!hiltActivity.injected) {
                    hiltActivity.injected = true;
                    ResetPasswordActivityInjector resetPasswordActivityInjector = (ResetPasswordActivityInjector) hiltActivity.generatedComponent();
                    resetPasswordActivityInjector.injectResetPasswordActivity((ResetPasswordActivity) UnsafeCasts.unsafeCast(hiltActivity));
                }
                break;
            }
            case 5: {
                Hilt_UserInfoActivity hiltActivity = (Hilt_UserInfoActivity) this.activity;
                if (!hiltActivity.injected) {
                    hiltActivity.injected = true;
                    UserInfoActivityInjector userInfoActivityInjector = (UserInfoActivityInjector) hiltActivity.generatedComponent();
                    userInfoActivityInjector.injectUserInfoActivity((UserInfoActivity) UnsafeCasts.unsafeCast(hiltActivity));
                }
                break;
            }
            case 6: {
                Hilt_VerificationActivity hiltActivity = (Hilt_VerificationActivity) this.activity;
                if (!hiltActivity.injected) {
                    hiltActivity.injected = true;
                    VerificationActivityInjector verificationActivityInjector = (VerificationActivityInjector) hiltActivity.generatedComponent();
                    verificationActivityInjector.injectVerificationActivity((VerificationActivity) UnsafeCasts.unsafeCast(hiltActivity));
                }
                break;
            }
            // Reached for index 7 and for any value outside 0 to 6, so a wrong index ends in a
            // ClassCastException unless the activity really is a Hilt_FeedbackActivity.
            default: {
                Hilt_FeedbackActivity hiltActivity = (Hilt_FeedbackActivity) this.activity;
                if (!hiltActivity.injected) {
                    hiltActivity.injected = true;
                    FeedbackActivityEntryPoint feedbackActivityEntryPoint = (FeedbackActivityEntryPoint) hiltActivity.generatedComponent();
                    feedbackActivityEntryPoint.injectFeedbackActivity((FeedbackActivity) UnsafeCasts.unsafeCast(hiltActivity));
                }
                break;
            }
        }
    }
}
