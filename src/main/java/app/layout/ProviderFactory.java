package app.layout;

import app.recording.ColorTemperatureMapper;

import com.melravel.reefcolor.BlankWebChromeClient;
import com.melravel.reefcolor.MainActivity;
import com.melravel.reefcolor.camera.ColorTemperatureConverter$Algorithm;

import H2.S_2;

import kotlin.Unit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewConfiguration;

import androidx.camera.camera2.adapter.GuaranteedConfigurationsUtil;
import androidx.camera.camera2.impl.CameraCallbackMap;
import androidx.camera.core.internal.compat.quirk.BackportedFixQuirk;
import androidx.camera.video.internal.config.DynamicRangeFormatComboRegistry;
import androidx.camera.viewfinder.core.impl.PixelCopyCompat;
import androidx.room.TriggerBasedInvalidationTracker;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import l3.k;

/**
 * Zero-argument providers; {@link #selector} picks which body {@link #invoke()} runs.
 */
public final class ProviderFactory implements kotlin.jvm.functions.Function0 {
    /**
     * Picks the case in invoke(); any value other than 0 to 28, including negatives, takes the
     * default branch.
     */
    public final int selector;

    public ProviderFactory(int selector) {
        this.selector = selector;
    }

    public ProviderFactory(MainActivity activity) {
        // Always selects case 26, whatever activity is passed.
        selector = 26;
    }

    @Override
    public final Object invoke() {
        // Cases that only have side effects return this unit value.
        Unit unit = Unit.INSTANCE;
        switch (selector) {
            case 0:
                // The Handler is bound to the main looper, so posted work runs on the UI thread.
                return new Handler(Looper.getMainLooper());
            case 1:
                {
                    Iterator iterator;
                    // Any failure while building the one-element iterator is rethrown as
                    // ServiceConfigurationError, with the cause kept.
                    try {
                        iterator = Arrays.asList(new A.b_2[]{new A.b_2()}).iterator();
                    } catch (Throwable e) {
                        throw new ServiceConfigurationError(e.getMessage(), e);
                    }
                    return com.bumptech.glide.d_2.s(k.F(k.x(iterator)));
                }
            case 2:
                {
                    Iterator iterator;
                    try {
                        iterator = Arrays.asList(new s.b_2[]{new s.b_2()}).iterator();
                    } catch (Throwable e) {
                        throw new ServiceConfigurationError(e.getMessage(), e);
                    }
                    return com.bumptech.glide.d_2.s(k.F(k.x(iterator)));
                }
            case 3:
                return unit;
            case 4:
                return unit;
            case 5:
                {
                    ColorTemperatureConverter$Algorithm algorithm;
                    // If the lookup by name throws, the same constant is used directly, so the
                    // mapper gets NONLINEAR_INTERPOLATION either way.
                    try {
                        algorithm = ColorTemperatureConverter$Algorithm.valueOf("NONLINEAR_INTERPOLATION");
                    } catch (Exception e) {
                        algorithm = ColorTemperatureConverter$Algorithm.NONLINEAR_INTERPOLATION;
                    }
                    return new ColorTemperatureMapper(algorithm);
                }
            case 6:
                {
                    ColorTemperatureConverter$Algorithm algorithm;
                    try {
                        algorithm = ColorTemperatureConverter$Algorithm.valueOf("NONLINEAR_INTERPOLATION");
                    } catch (Exception e) {
                        // Same as case 5, but a failed lookup also logs a warning under the
                        // "CameraX" tag.
                        Log.w("CameraX",
                                "\u65e0\u6548\u7684\u8272\u6e29\u7b97\u6cd5\u914d\u7f6e: NONLINEAR_INTERPOLATION, \u4f7f\u7528\u9ed8\u8ba4\u7b97\u6cd5");
                        algorithm = ColorTemperatureConverter$Algorithm.NONLINEAR_INTERPOLATION;
                    }
                    return new ColorTemperatureMapper(algorithm);
                }
            case 7:
                return GuaranteedConfigurationsUtil.b();
            case 8:
                return GuaranteedConfigurationsUtil.a();
            case 9:
                return CameraCallbackMap.j();
            case 10:
                return BackportedFixQuirk.a();
            case 11:
                return DynamicRangeFormatComboRegistry.e();
            case 12:
                return DynamicRangeFormatComboRegistry.g();
            case 13:
                return DynamicRangeFormatComboRegistry.j();
            case 14:
                return PixelCopyCompat.Companion.a();
            case 15:
                return TriggerBasedInvalidationTracker.e();
            case 16:
                return TriggerBasedInvalidationTracker.b();
            case 17:
                return TriggerBasedInvalidationTracker.a();
            case 18:
                return TriggerBasedInvalidationTracker.f();
            case 19:
                return TriggerBasedInvalidationTracker.d();
            case 20:
                return FrameworkSQLiteDatabase.J();
            case 21:
                return FrameworkSQLiteDatabase.f();
            case 22:
                // Base address of the API and h5 pages; the system property reefcolor.base_url
                // replaces it (e.g. with a local stub server).
                return System.getProperty("reefcolor.base_url", "https://app.company.example/");
            case 23:
                // Checks short-circuit left to right, and the result is boxed as a Boolean.
                return S_2.f("xiaomi") || S_2.d() || S_2.f("samsung") || S_2.g() || S_2.e();
            case 24:
                // Widened to long and boxed, so callers receive a Long in milliseconds.
                return (long) ViewConfiguration.getDoubleTapTimeout();
            case 25:
                return unit;
            case 26:
                return new Y1.o_2();
            case 27:
                // Logs the message and returns unit.
                y3.d_2.a.a("MainActivity: Intensity popup dismissed, showing main popup");
                return unit;
            case 28:
                {
                    y3.b_2 logger = y3.d_2.a;
                    logger.l("MainActivity");
                    logger.a("\u89c6\u9891\u622a\u56fe\u5df2\u4fdd\u5b58");
                    return unit;
                }
            default:
                // Reached by every selector not listed above.
                return new BlankWebChromeClient();
        }
    }
}
