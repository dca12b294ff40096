/*
 * Long-click handler that runs a stored action and then returns true, reporting the long click as
 * consumed so no normal click follows it.
 */
package com.melravel.reefcolor.ui;

import android.view.View;

import app.callbacks2.DispatchAction;

public final class LongClickActionListener implements View.OnLongClickListener {
    public final int mode;
    /**
     * Called on every long press; a null action would throw here.
     */
    public final DispatchAction action;

    public LongClickActionListener(DispatchAction action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        switch (this.mode) {
            case 0:
                this.action.invoke();
                return true;
            default:
                this.action.invoke();
                return true;
        }
    }
}
