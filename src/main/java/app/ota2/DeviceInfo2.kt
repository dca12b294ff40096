/*
 * Value holder for a device's name, address and firmware version, where firmwareVersion defaults
 * to "unknow" and is the only mutable field.
 */
package app.ota2

class DeviceInfo2(val name: String, val address: String?, var firmwareVersion: String = "unknow") {

    /**
     * Equality also compares firmwareVersion, so changing it changes both equality and hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceInfo2) return false

        if (name != other.name) return false
        if (address != other.address) return false
        if (firmwareVersion != other.firmwareVersion) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (address?.hashCode() ?: 0)
        result = 31 * result + firmwareVersion.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeviceInfo(name=$name, addr=$address, deviceFirmVer=$firmwareVersion)"
    }
}
