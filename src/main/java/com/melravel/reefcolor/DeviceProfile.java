/*
 * Mutable holder for a device's display strings, an int of flags and two single-argument function
 * slots, with no behavior of its own.
 */
package com.melravel.reefcolor;

public final class DeviceProfile {
    public String label;
    public String tag;
    public String name;
    public String address;
    public int flags;
    public kotlin.jvm.functions.Function1 primaryKey;
    public kotlin.jvm.functions.Function1 secondaryKey;
}
