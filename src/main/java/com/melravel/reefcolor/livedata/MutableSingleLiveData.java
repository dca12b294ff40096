/*
 * Sets the pending flag inherited from SingleLiveData to true before passing each value to the
 * base setValue.
 */
package com.melravel.reefcolor.livedata;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class MutableSingleLiveData<T> extends SingleLiveData<T> {

    @Override
    public final void setValue(T value) {
        this.pending.set(true);
        super.setValue(value);
    }
}
