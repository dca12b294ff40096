/*
 * Handles the shutter button. While recording, a click stops the recording. Otherwise it drops any
 * earlier capture timer, starts stage timing, requests camera permission with the capture chained
 * as the follow-up, and flags a capture as requested.
 */
package com.melravel.reefcolor;

import android.view.View;

import app.render.CameraRenderHolder;
import app.ui.callbacks.ComposeCallback;
import util.Permissions;

public final class TakePicClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public TakePicClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (!this.activity.isRecording) {
            // A still-set captureRequested means an earlier timer may be armed, so it is cancelled
            // and cleared before the new request starts.
            if (this.activity.captureRequested) {
                this.activity.cancelCaptureTimer();
                this.activity.captureTimer = null;
            }
            CameraRenderHolder stageTimer = new CameraRenderHolder(7);
            stageTimer.beginStage("take pic click");

            // Runs the capture once the permission check has passed
            ComposeCallback afterCapture = new ComposeCallback(3, stageTimer, this.activity);
            // The capture callback is wrapped in the permission callback, so it runs only through
            // that path. The captureRequested flag below is set immediately, before permission is
            // granted.
            Permissions.manager.getAppInstance().requestCameraPermission(this.activity, new ComposeCallback(2, this.activity, afterCapture));

            this.activity.captureRequested = true;
            return;
        }

        this.activity.stopRecording();
    }
}
