/*
 * Click listener shared by two RecyclerView adapters, with kind choosing the path. Kind 0 treats
 * the adapter as DeviceListFragment.DeviceAdapter and passes the device and its position to
 * onDeviceClickListener. Any other kind treats it as InspirationAdapter and passes the item's
 * filter name to its listener. A null callback makes the click do nothing.
 */
package com.melravel.reefcolor.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melravel.reefcolor.model.InspirationItem;
import com.melravel.reefcolor.model.entity.DeviceInfo;

public final class AdapterItemClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final Object item;
    /**
     * Captured when the listener is built, so it is the position at bind time, not a position
     * recomputed at click time.
     */
    public final int position;

    public AdapterItemClickListener(RecyclerView.Adapter adapter, Object item, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    public final void onClick(View view) {
        int kind = this.kind;
        Object item = this.item;
        int position = this.position;
        RecyclerView.Adapter adapter = this.adapter;
        // Kind must match both the adapter and the item type; a mismatch fails with
        // ClassCastException only when the click happens.
        switch (kind) {
            case 0: {
                kotlin.jvm.functions.Function2<? super DeviceInfo, ? super Integer, kotlin.Unit> onItemClick = ((DeviceListFragment.DeviceAdapter) adapter).onDeviceClickListener;
                if (onItemClick != null) {
                    onItemClick.invoke((DeviceInfo) item, Integer.valueOf(position));
                }
                return;
            }
            default: {
                kotlin.jvm.functions.Function1<Object, Object> listener = ((InspirationAdapter) adapter).getListener();
                if (listener != null) {
                    listener.invoke(((InspirationItem) item).getFilterName());
                }
                return;
            }
        }
    }
}
