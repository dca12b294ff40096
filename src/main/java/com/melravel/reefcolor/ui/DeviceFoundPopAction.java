/*
 * Value provider for one DeviceFoundPop: variant 0 returns its device info's switchable icon
 * resource list, and any other value returns hasMultipleImages for the same pop. Both are read on
 * every invoke rather than stored.
 */
package com.melravel.reefcolor.ui;

public final class DeviceFoundPopAction implements kotlin.jvm.functions.Function0 {
    public final int variant;
    public final DeviceFoundPop pop;

    public DeviceFoundPopAction(DeviceFoundPop deviceFoundPop, int i) {
        this.variant = i;
        this.pop = deviceFoundPop;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return this.pop.deviceInfo.getSwitchableIconResList();
            default:
                return DeviceFoundPop.hasMultipleImages(this.pop);
        }
    }
}
