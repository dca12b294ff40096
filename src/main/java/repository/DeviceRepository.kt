package repository

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton repository of paired devices, handed to DeviceInfoModel.
 */
@Singleton
class DeviceRepository @Inject constructor() {
    companion object {
        // A connected address that is a bare hex id of 8 or of 7 digits, not a colon-separated MAC.
        fun isHexMacId8(address: String): Boolean = address.length == 8 && address.all { it.isDigit() || it.uppercaseChar() in 'A'..'F' }
        fun isHexMacId7(address: String): Boolean = address.length == 7 && address.all { it.isDigit() || it.uppercaseChar() in 'A'..'F' }
    }
}
