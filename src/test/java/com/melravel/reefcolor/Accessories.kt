package com.melravel.reefcolor

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Steps the device tests share: Bluetooth allowed, the app started with accessories in range. */
object Accessories {
    /** Bluetooth on and allowed for the app. */
    fun allowBluetooth() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
    }

    /**
     * A new start of the app's process with Bluetooth allowed: App.onCreate sets up the device
     * connection manager, which finds the bonded, linked accessories. Robolectric made the App before
     * the test could allow Bluetooth, so its process-wide state is cleared and onCreate runs again.
     */
    fun startApp() {
        allowBluetooth()
        GlobalDeviceConnectionManager.instance = null
        App.activeActivityCount = 0
        App.isForeground = false
        (RuntimeEnvironment.getApplication() as App).onCreate()
    }

    fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    fun camera(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    fun <T : View> find(root: View, type: Class<T>): T? =
        type.takeIf { it.isInstance(root) }?.cast(root)
            ?: (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    /** A frame the app writes to the control protocol: AA command data1 data2 CC. */
    fun frame(command: Int, data1: Int = 0, data2: Int = 0) =
        listOf(0xAA, command, data1, data2, 0xCC).map { it.toByte() }

    fun List<ByteArray>.frames() = map { it.toList() }
}
