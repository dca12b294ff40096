/*
 * One-shot completion hook kept in OtaState.callbackHolder, whose success method OtaState.fail and
 * connectSuccess call. Every method first clears that field, so a later completion falls through
 * to the UI callback. Kind 0 only logs. Other kinds update the updating flag, or report the
 * failure to the UI.
 */
package ota;

public final class CallbackHolder {
    public final int kind;

    public CallbackHolder(int kind) {
        this.kind = kind;
    }

    public final void onOtaModeSetSuccess() {
        switch (this.kind) {
            case 0:
                WsotaLib.state.callbackHolder = null;
                System.out.println("otaModeSetSuccessCallback");
                break;
            default:
                OtaState otaState = WsotaLib.state;
                otaState.callbackHolder = null;
                // On success, updating is left unchanged while a reboot is pending and set true
                // otherwise.
                if (otaState.pendingReboot) {
                    otaState.pendingReboot = true;
                } else if (otaState.step == 12) {
                    otaState.updating = true;
                } else {
                    otaState.updating = true;
                }
                break;
        }
    }

    public final void onOtaModeSetFail() {
        switch (this.kind) {
            case 0:
                WsotaLib.state.callbackHolder = null;
                System.out.println("otaModeSetFailCallback");
                break;
            default:
                OtaState otaState = WsotaLib.state;
                otaState.updating = false;
                otaState.callbackHolder = null;
                WsotaLib.uiCallback.reportOtaModeSetFail(WsotaLib.getString(2131952281));
                break;
        }
    }
}
