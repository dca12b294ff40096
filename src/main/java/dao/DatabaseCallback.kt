package dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import pairing.CollectionUtils as PairedDevice

/**
 * Inserts one paired_devices row. Kind 1 replaces a row with the same address, kind 0 aborts.
 */
class DatabaseCallback(private val kind: Int) : EntityInsertAdapter<PairedDevice>() {
    override fun createQuery(): String =
        "INSERT OR ${if (kind == 1) "REPLACE" else "ABORT"} INTO `paired_devices` (`address`) VALUES (?)"

    override fun bind(statement: SQLiteStatement, entity: PairedDevice) {
        statement.bindText(1, entity.address)
    }
}
