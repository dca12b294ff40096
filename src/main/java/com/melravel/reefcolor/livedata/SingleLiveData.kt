/*
 * Delivers a value to an observer only while the pending flag is true, and clears the flag
 * atomically on delivery.
 */
package com.melravel.reefcolor.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 只触发一次
 */
open class SingleLiveData<T> : MutableLiveData<T>() {
    @JvmField val pending: AtomicBoolean = AtomicBoolean(false)

    final override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // 仅在有待分发的值时通知观察者，并清除该标记
        super.observe(owner) { t ->
            if (pending.compareAndSet(true, false)) {
                // compareAndSet lets only one observer take each pending value, and the other
                // observers skip it.
                observer.onChanged(t)
            }
        }
    }
}
