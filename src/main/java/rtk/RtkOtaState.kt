package rtk

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.core2.RtkOtaCallback
import app.ota2.DfuOtaController
import com.realsil.sdk.dfu.model.DfuConfig
import com.realsil.sdk.dfu.model.OtaDeviceInfo
import com.realsil.sdk.dfu.utils.DfuAdapter

/**
 * The Realtek DFU session of a DfuOtaController: the adapter, its settings, the device and the
 * firmware file. The adapter's reports go on: the connection to [callback], which reports the
 * device's version, and the progress and errors to the controller's own callback.
 */
class RtkOtaState(val context: Context) : DfuAdapter.Callback {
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
        val adapter = dfuAdapter ?: DfuAdapter(this).also { dfuAdapter = it }
        adapter.connectDevice(device)
    }

    /** Updates the connected device with the loaded image; false when that cannot start. */
    fun startOtaProcess(): Boolean {
        val path = firmwarePath ?: return false
        upgrading = dfuAdapter?.startOtaProcedure(dfuConfig, path) == true
        return upgrading
    }

    private fun controllerCallback() = (callback?.state as? DfuOtaController)?.callback

    override fun onConnectionChanged(device: BluetoothDevice, info: OtaDeviceInfo?, connected: Boolean) {
        callback?.onConnectionChanged(device, info, connected)
    }

    override fun onProgressChanged(percent: Int) {
        if (percent == 100) upgrading = false
        controllerCallback()?.onUpdateProgress(percent)
    }

    override fun onError(errorCode: Int, message: String) {
        upgrading = false
        controllerCallback()?.onError(errorCode, message)
    }
}
