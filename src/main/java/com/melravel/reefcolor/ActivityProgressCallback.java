/*
 * Moves focus-distance callbacks onto MainActivity's UI thread, whatever thread they arrive on.
 * There the activity re-reads the focus percentage from the CameraApi and refreshes its parameter
 * labels.
 */
package com.melravel.reefcolor;

import com.melravel.reefcolor.camera.CameraApi;
import app.recording.FocusDistanceListener;

// 接收进度回调，并切回 MainActivity 的主线程处理。
public final class ActivityProgressCallback implements FocusDistanceListener {

    // 宿主 MainActivity（runOnUiThread）
    public final MainActivity activity;
    // 进度处理对象
    public final CameraApi progressSink;

    public ActivityProgressCallback(MainActivity activity, CameraApi progressSink) {
        this.activity = activity;
        this.progressSink = progressSink;
    }

    @Override
    public final void onFocusDistanceChanged(float progress) {
        CameraApi sink = progressSink;
        MainActivity activity = this.activity;
        // 在主线程上处理进度
        activity.runOnUiThread(() -> {
            // The progress argument is ignored. The value shown is read from the sink inside the
            // posted runnable, so it reflects the sink's state when the UI thread runs it, not
            // when the callback fired.
            activity.setFocusProgress(sink.getFocusDistancePercent());
            activity.refreshParameterLabels();
        });
    }
}
