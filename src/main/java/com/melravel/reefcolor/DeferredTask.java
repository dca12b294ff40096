/*
 * A Runnable whose behavior is chosen by a mode given with its target. Mode 0 reads the current
 * Bluetooth device from the App's connection manager and stores its name in the static
 * App.usedDeviceId; any other mode hides a SeekBar. Both paths write a log line. Mode and target
 * must match, because the target is cast without a type check.
 */
package com.melravel.reefcolor;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import app.logging.RenderRegistry;

import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager;

// 延迟执行的任务，按 mode 区分行为，target 为对应的目标对象。
public final class DeferredTask implements Runnable {

    // 模式标识：
    // 0 = target 为 App，记录当前连接设备的名称并写日志
    // 其他 = target 为 SeekBar，将其隐藏并写日志
    public final int mode;

    // 目标对象：App 或 SeekBar
    public final Object target;

    public DeferredTask(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        Object target = this.target;
        switch (mode) {
            case 0: {
                App app = (App) target;
                Context context = App.appContext;
                // Any exception while reading the device is logged and swallowed, so the runnable
                // does not throw to whoever posted it; if it happens before the assignment,
                // usedDeviceId keeps its previous value.
                try {
                    GlobalDeviceConnectionManager manager = app.deviceConnectionManager;
                    BluetoothDevice device;
                    if (manager != null) {
                        device = manager.getCurrentDevice();
                    } else {
                        device = null;
                    }
                    // A missing manager, no current device, or a device whose getName() returns
                    // null all leave usedDeviceId set to null.
                    App.usedDeviceId = device != null ? device.getName() : null;
                    RenderRegistry.logger.info("应用进入前台5秒后,记录当前设备: " + App.usedDeviceId);
                } catch (Exception e) {
                    RenderRegistry.logger.error("记录设备失败: " + e.getMessage());
                }
                return;
            }
            default: {
                // 隐藏 SeekBar 并写日志
                Object codec = MainActivity.Companion;
                ((SeekBar) target).setVisibility(View.GONE);
                // This branch has no try/catch, so a target that is not a SeekBar fails with a
                // ClassCastException before this log line.
                RenderRegistry.logger.info("Focus: Seekbar hidden");
                return;
            }
        }
    }
}
