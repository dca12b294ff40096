/*
 * Handles clicks in one of three ways, chosen by an action code. Code 0 opens the system Bluetooth
 * settings from a list item's context and falls back to the general settings screen. Code 1 closes
 * an inspiration detail popup, and any other code closes an inspiration gallery popup.
 */
package com.melravel.reefcolor.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.viewholder.QuickViewHolder;

public final class BluetoothSettingsClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Its type must match the action: a QuickViewHolder for 0, an InspirationDetailPopupView for
     * 1, and an InspirationGalleryPopupView otherwise. A mismatch throws ClassCastException on
     * click.
     */
    public final Object target;

    public BluetoothSettingsClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object target = this.target;
        switch (this.action) {
            case 0:
                QuickViewHolder holder = (QuickViewHolder) target;
                try {
                    Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                    intent.setFlags(268435456);
                    // Starts from the item view's context. If no activity handles the action, the
                    // catch below runs instead.
                    holder.itemView.getContext().startActivity(intent);
                    return;
                } catch (ActivityNotFoundException unused) {
                    // No Bluetooth settings screen: open the general settings instead
                    holder.itemView.getContext().startActivity(new Intent("android.settings.SETTINGS"));
                    return;
                }
            case 1:
                ((InspirationDetailPopupView) target).dismiss();
                return;
            default:
                ((InspirationGalleryPopupView) target).dismiss();
                return;
        }
    }
}
