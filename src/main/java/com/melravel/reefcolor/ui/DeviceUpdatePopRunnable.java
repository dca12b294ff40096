package com.melravel.reefcolor.ui;

import logging.Logger;
import logging.Logging;
import app.device.AppUtils;

import com.melravel.reefcolor.databinding.PopDeviceUpdateBinding;

/**
 * A mode of 0 is the periodic update watchdog, 1 closes the popup, and any other value shows
 * completion.
 */
public final class DeviceUpdatePopRunnable implements Runnable {
    public final int mode;
    public final DeviceUpdatePop pop;

    public DeviceUpdatePopRunnable(DeviceUpdatePop pop, int mode) {
        this.mode = mode;
        this.pop = pop;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DeviceUpdatePop pop = this.pop;
        switch (this.mode) {
            case 0: {
                Logger logger = Logging.logger;
                logger.log("OTA runnable " + pop.isUpdating());
                // Give up when the update has been running for more than 30 seconds, else check again in 5 seconds
                if (pop.isUpdating() && System.currentTimeMillis() - pop.getStartTime() > 30000L) {
                    logger.log("OTA update timeout!!!");
                    pop.onUpdateTimeout();
                } else {
                    // Re-posts pop.otaRunnable every 5000 ms. The check stops only on timeout or
                    // when that runnable is removed; when no update is running it keeps polling.
                    pop.getMainHandler().postDelayed(pop.getOtaRunnable(), 5000L);
                }
                return;
            }
            case 1:
                // Guarded by isShown, so a late post does nothing after the popup is already gone;
                // dismiss() runs the close action, so it fires at most once.
                if (pop.isShown()) {
                    pop.dismiss();
                    AppUtils.Companion.showInfoToastRes(2131952338);
                }
                return;
            default:
                // Sets both the label and the bar to the final 100 before the result message is
                // shown.
                PopDeviceUpdateBinding binding = pop.getBindingLazy().getValue();
                binding.tvUpdateProgress.setText("100%");
                binding.progress.setProgress(100);
                AppUtils.Companion.showInfoToastRes(2131952335);
                return;
        }
    }
}
