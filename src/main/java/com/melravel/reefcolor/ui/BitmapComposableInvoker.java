/*
 * A restartable recompose callback: the Compose runtime calls invoke with a Composer and an
 * Integer, and the captured fields are replayed as arguments to previewCard when kind is 0, or to
 * RegisterScreen for any other kind.
 */
package com.melravel.reefcolor.ui;

import android.graphics.Bitmap;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.melravel.reefcolor.ui.account.AccountViewModel;
import com.melravel.reefcolor.ui.account.RegisterScreenKt;

import kotlin.Unit;

import app.watermark.WatermarkSettings;

/**
 * Recomposes the preview card (kind 0) or the register screen (other kinds).
 */
public final class BitmapComposableInvoker implements kotlin.jvm.functions.Function2 {
    public final int kind;
    /**
     * Must be a WatermarkSettings for kind 0 and an AccountViewModel otherwise; the cast in invoke
     * throws ClassCastException on a mismatch.
     */
    public final Object subject;
    public final String text;
    /**
     * A Bitmap for kind 0; for other kinds it is cast to Function0 and becomes RegisterScreen's
     * first action.
     */
    public final Object extra;
    /**
     * Cast to Function2 for kind 0 and to Function0 otherwise, so the object passed must
     * implement the type its kind needs.
     */
    public final kotlin.Function callback;
    public final int changedFlags;

    public BitmapComposableInvoker(Object obj, String str, Object obj2, kotlin.Function composeScopeKey, int changedFlags, int kind) {
        this.kind = kind;
        this.subject = obj;
        this.text = str;
        this.extra = obj2;
        this.callback = composeScopeKey;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // Bit 0 is ORed into the captured flags to make the callee run again instead of
                // skipping, and the result passes through updateChangedFlags before the call.
                int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                ReefComposablesKt.previewCard((WatermarkSettings) this.subject, this.text, (Bitmap) this.extra, (kotlin.jvm.functions.Function2) this.callback, composer, iUpdateChangedFlags);
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                String str = this.text;
                kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) this.extra;
                kotlin.jvm.functions.Function0 action2 = (kotlin.jvm.functions.Function0) this.callback;
                RegisterScreenKt.RegisterScreen((AccountViewModel) this.subject, str, action, action2, composer2, iUpdateChangedFlags2);
                return Unit.INSTANCE;
        }
    }
}
