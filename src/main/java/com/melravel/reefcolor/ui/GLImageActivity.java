/*
 * Activity whose whole content is one GLImageSurfaceView, created after super.onCreate and set as
 * the root view without a layout file.
 */
package com.melravel.reefcolor.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.runtime.internal.StabilityInferred;

/**
 * 用 GLImageSurfaceView 显示图片的页面。
 */
@StabilityInferred(parameters = 0)
public final class GLImageActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GLImageSurfaceView glSurfaceView = new GLImageSurfaceView(this);
        setContentView(glSurfaceView);
    }
}
