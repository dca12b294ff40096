/*
 * Click handler for the device update popup. Mode 0 passes the popup to its static start handler,
 * and any other mode closes the popup.
 */
package com.melravel.reefcolor.ui;

import android.view.View;

public final class DeviceUpdatePopClickListener implements View.OnClickListener {
    /**
     * Any value other than 0 means dismiss.
     */
    public final int mode;
    public final DeviceUpdatePop pop;

    public DeviceUpdatePopClickListener(DeviceUpdatePop pop, int mode) {
        this.mode = mode;
        this.pop = pop;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DeviceUpdatePop pop = this.pop;
        switch (this.mode) {
            case 0:
                DeviceUpdatePop.handleStartClick(pop);
                return;
            default:
                pop.dismiss();
                return;
        }
    }
}
