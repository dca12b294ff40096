/*
 * Zero-argument callback that reads the current text from a Compose MutableState and passes it to
 * the view model's sendVerificationCode, together with the fixed arguments null, "delete" and
 * true.
 */
package com.melravel.reefcolor.ui.account;

import kotlin.Unit;

import androidx.compose.runtime.MutableState;

public final class DeleteCodeAction implements kotlin.jvm.functions.Function0 {
    public final int classId;
    public final AccountViewModel viewModel;
    /**
     * Must hold a String or null, or the cast in invoke throws.
     */
    public final MutableState state;

    public DeleteCodeAction(AccountViewModel accountViewModel, MutableState mutableState, int classId) {
        this.classId = classId;
        this.viewModel = accountViewModel;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        // Both branches make the same call, so classId does not change the result.
        switch (this.classId) {
            default: {
                // Read at invoke time, so the value sent is whatever the state holds when the
                // action fires, not when the action was created.
                String value = (String)this.state.getValue();
                this.viewModel.sendVerificationCode(value, null, "delete", true);
                return Unit.INSTANCE;
            }
            case 0: 
        }
        String value = (String)this.state.getValue();
        this.viewModel.sendVerificationCode(value, null, "delete", true);
        return Unit.INSTANCE;
    }
}
