/*
 * Toast.Callback subclass with no overrides, so the inherited shown and hidden hooks run
 * unchanged.
 */
package app.device;

import android.widget.Toast;

public final class ToastCallback extends Toast.Callback {
}
