/*
 * Contract for elements that collect matches for a KeyPath at a given depth into an accumulator,
 * and that accept a LottieValueCallback.
 */
package app.graphics;

import android.graphics.ColorFilter;

import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.ArrayList;

public interface KeyPathElement {
    void addValueCallback(final ColorFilter colorFilter, final LottieValueCallback callback);

    void resolveKeyPath(final KeyPath keyPath, final int depth, final ArrayList accumulator, final KeyPath currentPartialKeyPath);
}
