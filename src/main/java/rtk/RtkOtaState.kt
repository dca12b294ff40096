package rtk

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.core2.RtkOtaCallback
import com.realsil.sdk.dfu.model.DfuConfig
import com.realsil.sdk.dfu.utils.DfuAdapter

/**
 * The Realtek DFU session of a DfuOtaController: the adapter, its settings, the device and the
 * firmware file. The DFU SDK here is a stand-in whose adapter opens no connection, so connect
 * only records the device and no update can start.
 */
class RtkOtaState(val context: Context) {
    @JvmField
    var callback: RtkOtaCallback? = null

    @JvmField
    var dfuAdapter: DfuAdapter? = null

    @JvmField
    val dfuConfig = DfuConfig()

    @JvmField
    var device: BluetoothDevice? = null

    @JvmField
    var firmwarePath: String? = null

    @JvmField
    var upgrading = false

    fun connect(device: BluetoothDevice, name: String?) {
        this.device = device
        if (dfuAdapter == null) dfuAdapter = DfuAdapter()
    }

    /** Always false: the stand-in adapter cannot start an update. */
    fun startOtaProcess(): Boolean = false
}
