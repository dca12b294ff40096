/*
 * Handles the Bluetooth connection-status update that arrives at cold start. It logs the set of
 * connected addresses, queues each one on FirmwareUpdateUseCase, marks the cold-start check done
 * and starts polling. It holds the use case and the DeviceInfoModel whose status it watches, and
 * it detaches itself so later status changes no longer reach it.
 */
package com.melravel.reefcolor.domain.usecase;

import androidx.lifecycle.Observer;

import com.melravel.reefcolor.ui.DeviceInfoModel;

import com.melravel.reefcolor.domain.usecase.FirmwareUpdateUseCase;

import java.util.Set;

import app.logging.Logger2;
import app.logging.RenderRegistry;

public final class FirmwareUpdateUseCase$checkOnColdStart$observer$1 implements Observer<Set<? extends String>> {
    public final FirmwareUpdateUseCase this$0;
    public final DeviceInfoModel $deviceInfo;

    public FirmwareUpdateUseCase$checkOnColdStart$observer$1(FirmwareUpdateUseCase firmwareUpdateUseCase, DeviceInfoModel deviceInfoModel) {
        this.this$0 = firmwareUpdateUseCase;
        this.$deviceInfo = deviceInfoModel;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Set<? extends String> set) {
        Logger2 logger2 = RenderRegistry.helper;
        String str = "bluetoothConnectionStatus observer triggered, addresses=" + set + ", coldStartCheckCompleted=";
        FirmwareUpdateUseCase firmwareUpdateUseCase = this.this$0;
        logger2.log(str + firmwareUpdateUseCase.getColdStartCheckCompleted());
        // If the use case's flag is already set, nothing is queued and polling is not started
        // again; in that case the observer also stays registered.
        if (firmwareUpdateUseCase.getColdStartCheckCompleted()) {
            logger2.log("Already completed, ignoring this observation");
            return;
        }
        DeviceInfoModel deviceInfoModel = this.$deviceInfo;
        // Removed before processing so later status values no longer reach this observer; a null
        // set still completes the check, with zero devices queued.
        deviceInfoModel.getBluetoothConnectionStatus().removeObserver(this);
        logger2.log("Cold start check: found " + (set != null ? set.size() : 0) + " connected devices");
        if (set != null) {
            for (String str2 : set) {
                RenderRegistry.helper.log("Adding device to queue: " + str2);
                firmwareUpdateUseCase.enqueueDevice(str2);
            }
        }
        // The flag is set before polling starts, so any repeat call to onChanged returns early at
        // the check above.
        firmwareUpdateUseCase.setColdStartCheckCompleted(true);
        Logger2 logger22 = RenderRegistry.helper;
        logger22.log("Starting polling after cold start check");
        firmwareUpdateUseCase.startPolling();
        logger22.log("Removed observer after processing");
    }
}
