/*
 * Compares two DeviceInfo entries only by whether each one's address is in the given set. It
 * returns 0 when both devices are in the set or both are out of it. A null address never counts as
 * in the set.
 */
package com.melravel.reefcolor.ui;

import com.melravel.reefcolor.model.entity.DeviceInfo;

import java.util.Comparator;
import java.util.Set;

import kotlin.comparisons.ComparisonsKt;

// Orders devices whose address is in the set before the others.
public final class DeviceAddressComparator implements Comparator {
    public final int mode;
    /**
     * contains is never called with a null address, because both checks test for null first.
     */
    public final Set connectedAddresses;

    public DeviceAddressComparator(Set connectedAddresses, int mode) {
        this.mode = mode;
        this.connectedAddresses = connectedAddresses;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0: {
                DeviceInfo second = (DeviceInfo) obj2;
                String address = second.getAddress();
                Set connectedAddresses = this.connectedAddresses;
                Boolean secondConnected = address != null && connectedAddresses.contains(second.getAddress());
                DeviceInfo first = (DeviceInfo) obj;
                // The arguments are passed second-then-first so that true sorts first. If first is
                // in the set and second is not, compareValues(false, true) is negative, so first
                // comes ahead. The reverse case gives a positive result.
                return ComparisonsKt.compareValues(secondConnected, first.getAddress() != null && connectedAddresses.contains(first.getAddress()));
            }
            default: {
                DeviceInfo second = (DeviceInfo) obj2;
                String address = second.getAddress();
                Set connectedAddresses = this.connectedAddresses;
                Boolean secondConnected = address != null && connectedAddresses.contains(second.getAddress());
                DeviceInfo first = (DeviceInfo) obj;
                return ComparisonsKt.compareValues(secondConnected, first.getAddress() != null && connectedAddresses.contains(first.getAddress()));
            }
        }
    }
}
