/*
 * Resumes a suspended coroutine with a value picked by kind: 0 a nullable String, 1 Unit, 2 true.
 * Any other kind instead removes target, as an address, from DeviceOtaManager.queryingAddresses
 * under that set's lock.
 */
package app.device

import android.util.Log
import kotlin.Function1 as ValueCallback
import com.melravel.reefcolor.utils.DeviceOtaManager
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ContinuationResumer(val target: Any, val kind: Int) : ValueCallback<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?): Any? = when (kind) {
        // The isActive check skips continuations that are already cancelled or resumed, because a
        // second resume would throw.
        0 -> { val value = p1 as String?; val continuation = target as CancellableContinuation<String?>; if (continuation.isActive) continuation.resume(value); Unit }
        1 -> { val continuation = target as CancellableContinuation<Unit>; if (continuation.isActive) continuation.resume(Unit); Unit }
        2 -> { val continuation = target as CancellableContinuation<Boolean>; if (continuation.isActive) continuation.resume(true); Unit }
        else -> { val addresses = DeviceOtaManager.queryingAddresses; synchronized(addresses) { addresses.remove(target as String) }; Log.d("DeviceOtaManager", "Query cancelled for ${target as String}"); Unit }
    }
}
