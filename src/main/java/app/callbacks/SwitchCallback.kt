/*
 * Wraps a kind, a target and an extra object into a one-argument function. Calling it runs the
 * branch that kind selects, which combines target and extra with the argument it receives.
 * Branches cover exporting logs, binding and view inflation, bridging deferreds to futures,
 * running work on the main thread, persisting switch settings, returning a list selection,
 * one-shot live data delivery and SQLite writes. The kind never changes after construction, so
 * every call runs the same branch.
 */
package app.callbacks

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.camera.camera2.adapter.propagateCompletion
import androidx.compose.runtime.MutableState
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.Observer
import androidx.sqlite.SQLiteConnection
import androidx.viewbinding.ViewBinding
import app.device.MmkvHolder
import app.bridge.ActionDispatcher
import dao.AnalyticsEventAdapter
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.livedata.SingleLiveData
import com.melravel.reefcolor.ui.ConfigItem
import com.melravel.reefcolor.ui.DeviceActionFunction
import com.melravel.reefcolor.ui.DeviceListFragment
import com.melravel.reefcolor.ui.DeviceScanAction
import com.melravel.reefcolor.ui.SelectionItem
import com.melravel.reefcolor.ui.SelectionListActivity
import com.melravel.reefcolor.ui.components.LightSettingsPopup
import com.melravel.reefcolor.utils.analytics.TaiCameraAnalytics
import kotlin.Function0 as Action
import kotlin.Function1 as ValueCallback
import filelog.LogFileExporter
import java.io.File
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import com.melravel.reefcolor.model.analytics.AnalyticsEventEntity

// One-argument callback whose behaviour is selected by kind.
class SwitchCallback(private val kind: Int, private val target: Any?, private val extra: Any?) : ValueCallback<Any?, Any?> {

    /**
     * Each kind casts target, extra and value to fixed types, so a mismatch throws
     * ClassCastException. Kinds 5 to 8, 14 and any kind above 17 fall to the last branch.
     */
    override operator fun invoke(value: Any?): Any? {
        return when (kind) {
            // Does nothing when no uri arrives, for example when file picking was cancelled.
            // Otherwise it reports success, a missing file, or an exception message in a short
            // toast.
            0 -> {
                val exporter = target as LogFileExporter
                val context = extra as Context
                val uri = value as Uri?
                if (uri != null) {
                    try {
                        val success = exporter.exportLogs(context, uri)
                        if (success) {
                            Toast.makeText(context, "日志已导出", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(context, "日志文件不存在", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(context, "导出失败: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
                Unit
            }
            1 -> {
                // Truncates toward zero, so 2.9f becomes 2 and -1.7f becomes -1.
                val float = value as Float
                val intValue = float.toInt()
                val func = target as ValueCallback<Any?, Any?>
                func.invoke(intValue)
                val popup = extra as LightSettingsPopup
                // Runs only after the new value has been passed to the callback.
                popup.updateResetButtons()
                Unit
            }
            2 -> {
                val bindingClass = value as Class<*>
                // Looks up the static inflate(LayoutInflater, ViewGroup, boolean) method, so a
                // class without that exact signature throws NoSuchMethodException.
                val method = bindingClass.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                // The null receiver fits a static method, and false inflates against the parent
                // for layout parameters without attaching to it.
                method.invoke(null, target as LayoutInflater, extra as ViewGroup, false) as ViewBinding
            }
            3 -> (target as Deferred<Any?>).propagateCompletion(extra as CompletableDeferred<Any?>, value as Throwable?)
            4 -> {
                // A finished deferred completes the future: cancelled, failed, or with its value.
                val completer = target as CallbackToFutureAdapter.Completer<Any?>
                // getCompleted is reached only when no error was passed. A Kotlin
                // CancellationException is the same class as the java.util.concurrent one, so
                // coroutine cancellation lands in the cancelled branch.
                when (val error = value as Throwable?) {
                    null -> completer.set((extra as Deferred<*>).getCompleted())
                    is java.util.concurrent.CancellationException -> completer.setCancelled()
                    else -> completer.setException(error)
                }
                Unit
            }
            9 -> {
                val suffix = value as String
                // Joins extra and value, so extra "log_" with value ".txt" gives a child named
                // "log_.txt" under the target directory.
                val child = StringBuilder().append(extra as String).append(suffix).toString()
                val file = target as File
                File(file, child)
            }
            10 -> {
                val action = extra as Action<Any?>
                val activity = target as MainActivity
                // When called on the main thread the action runs at once; otherwise it is posted
                // to it.
                activity.runOnUiThread { action() }
                Unit
            }
            11 -> {
                val success = value as Boolean
                val deviceListFragment = target as DeviceListFragment
                if (success) {
                    // Scanning goes through the Bluetooth-enabled path only on success; on failure
                    // the search box status is reset to false.
                    deviceListFragment.withBluetoothEnabled(DeviceActionFunction(extra as DeviceScanAction, 1) as () -> Unit)
                } else {
                    deviceListFragment.updateSearchBoxStatus(false)
                }
                Unit
            }
            12 -> {
                val configSwitch = target as ConfigItem.Switch
                val state = extra as MutableState<Boolean>
                val newValue = value as Boolean
                // The UI state changes first and is then stored under the item's key. A missing
                // analytics instance throws only after both have happened.
                state.value = newValue
                MmkvHolder.putBoolean(configSwitch.key, newValue)
                val analytics = TaiCameraAnalytics.instance ?: throw IllegalStateException("TaiCameraAnalytics has not been initialized. Make sure Hilt is properly configured.")
                analytics.trackDeviceSetting(configSwitch.analyticName, configSwitch.settingConfigParam)
                Unit
            }
            13 -> {
                val selectionItem = value as SelectionItem
                val resultIntent = Intent()
                resultIntent.putExtra("selected_id", selectionItem.id)
                resultIntent.putExtra("selected_text", selectionItem.displayText)
                resultIntent.putExtra("result_key", extra as String)
                val activity = target as SelectionListActivity
                // -1 is Activity.RESULT_OK; the caller receives the chosen id, text and the key it
                // passed in.
                activity.setResult(-1, resultIntent)
                activity.finish()
            }
            15 -> {
                val future = target as CompletableFuture<Any?>
                try {
                    // getCompleted throws if the deferred has not finished or failed, and that
                    // exception then completes the future exceptionally instead.
                    future.complete((extra as Deferred<Any?>).getCompleted())
                } catch (e: Throwable) {
                    future.completeExceptionally(e)
                }
                Unit
            }
            16 -> {
                val singleLiveData = target as SingleLiveData<*>
                val pending = singleLiveData.pending
                // The atomic swap from true to false lets exactly one call deliver per pending
                // flag. Later calls are skipped until pending is set to true again.
                if (pending.compareAndSet(true, false)) {
                    val observer = extra as Observer<Any?>
                    observer.onChanged(value)
                }
                Unit
            }
            17 -> {
                val bindList = extra as ArrayList<Long?>
                val rawSql = target as String
                val connection = value as SQLiteConnection
                val statement = connection.prepare(rawSql)
                try {
                    // SQLite parameters are 1-based, so the list [5, null] binds ?1 to 5 and ?2 to
                    // NULL.
                    var index = 1
                    for (arg in bindList) {
                        if (arg == null) {
                            statement.bindNull(index)
                        } else {
                            statement.bindLong(index, arg)
                        }
                        index++
                    }
                    // A single step runs the statement once, and finally closes it even when
                    // binding or stepping throws.
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }
            else -> {
                // Inserts the event through the adapter held by the dispatcher and returns the id
                // that insertAndReturnId produces.
                val connection = value as SQLiteConnection
                val identifier = target as ActionDispatcher
                val extra = extra as AnalyticsEventEntity
                val schema = identifier.extra as AnalyticsEventAdapter
                schema.insertAndReturnId(connection, extra)
            }
        }
    }
}
