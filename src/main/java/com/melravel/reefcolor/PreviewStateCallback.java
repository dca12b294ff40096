/*
 * Kotlin callback that receives whether the preview should show. When the value is true, it hides
 * the no-preview tip and resumes the camera API, and also the preview view if that view is
 * activated. In every case it passes the original value and a combined flag to the dispatcher,
 * then returns Unit.
 */
package com.melravel.reefcolor;

import android.view.View;

import kotlin.jvm.functions.Function1;
import com.melravel.reefcolor.camera.CameraApi;
import kotlin.Unit;

public final class PreviewStateCallback implements Function1 {
    public final MainActivity mainActivity;
    public final MainActivityDispatcher callback;
    public final boolean previewEnabled;
    public PreviewStateCallback(MainActivity mainActivity, MainActivityDispatcher callback, boolean previewEnabled) {
        this.mainActivity = mainActivity;
        this.callback = callback;
        this.previewEnabled = previewEnabled;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean bShowPreview = ((Boolean) obj).booleanValue();
        MainActivity mainActivity = this.mainActivity;
        MainActivityDispatcher callback = this.callback;
        boolean previewEnabled = this.previewEnabled;
        Object byteStringCodec = MainActivity.Companion;
        if (bShowPreview) {
            mainActivity.getViewBinding().llNoPreviewTip.setVisibility(View.GONE);
            CameraApi cameraApi = mainActivity.cameraApi;
            if (cameraApi != null) {
                cameraApi.onResume();
            }
            if (mainActivity.getViewBinding().previewView.isActivated()) {
                mainActivity.getViewBinding().previewView.onResume();
            }
        }
        // The combined flag is true only when both the incoming value and the flag captured at
        // creation are true; for example, true with false gives false.
        Boolean currentPreviewEnabled = bShowPreview && previewEnabled;
        callback.invoke(obj, currentPreviewEnabled);
        return Unit.INSTANCE;
    }
}
