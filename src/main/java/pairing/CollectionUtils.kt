package pairing

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A paired accessory (paired_devices table), keyed by its Bluetooth address.
 */
@Entity(tableName = "paired_devices")
data class CollectionUtils(
    @PrimaryKey val address: String
)
