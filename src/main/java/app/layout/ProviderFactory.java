/*
 * Implements a Function0 whose result is picked by a fixed integer selector. The results are
 * unrelated: a main-thread Handler, Unit, a color temperature mapper, the base address string, a
 * device check result, the double-tap timeout, a debug log entry, or a web chrome client. No state
 * is kept between calls beyond the selector, so one instance can be invoked repeatedly.
 */
package app.layout;

import app.recording.ColorTemperatureMapper;

import com.melravel.reefcolor.BlankWebChromeClient;
import com.melravel.reefcolor.camera.ColorTemperatureConverter;

import app.device.DeviceModelDetector;
import app.logging.Logger2;
import app.logging.RenderRegistry;

import kotlin.Unit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewConfiguration;

/**
 * Zero-argument providers; {@link #selector} picks which body {@link #invoke()} runs.
 */
public final class ProviderFactory implements kotlin.jvm.functions.Function0 {
    /**
     * Picks the case in invoke(); any value not listed there, including negatives, takes the
     * default branch.
     */
    public final int selector;

    /**
     * Any int is accepted here; the value is only acted on when invoke() runs.
     */
    public ProviderFactory(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (selector) {
            case 0:
                // A new Handler bound to the main looper is created on every call.
                return new Handler(Looper.getMainLooper());
            case 3:
                return unit;
            case 4:
                return unit;
            // valueOf gets the same constant name that the fallback uses, so either path builds
            // the mapper with NONLINEAR_INTERPOLATION.
            case 5:
                {
                    ColorTemperatureConverter.Algorithm algorithm;
                    try {
                        algorithm = ColorTemperatureConverter.Algorithm.valueOf("NONLINEAR_INTERPOLATION");
                    } catch (Exception e) {
                        algorithm = ColorTemperatureConverter.Algorithm.NONLINEAR_INTERPOLATION;
                    }
                    return new ColorTemperatureMapper(algorithm);
                }
            case 6:
                {
                    ColorTemperatureConverter.Algorithm algorithm;
                    try {
                        algorithm = ColorTemperatureConverter.Algorithm.valueOf("NONLINEAR_INTERPOLATION");
                    } catch (Exception e) {
                        // Same as case 5, except that a failed lookup first writes a warning under
                        // the CameraX tag.
                        Log.w("CameraX",
                                "\u65e0\u6548\u7684\u8272\u6e29\u7b97\u6cd5\u914d\u7f6e: NONLINEAR_INTERPOLATION, \u4f7f\u7528\u9ed8\u8ba4\u7b97\u6cd5");
                        algorithm = ColorTemperatureConverter.Algorithm.NONLINEAR_INTERPOLATION;
                    }
                    return new ColorTemperatureMapper(algorithm);
                }
            case 22:
                // Base address of the API and h5 pages; the system property reefcolor.base_url
                // replaces it (e.g. with a local stub server).
                return System.getProperty("reefcolor.base_url", "https://app.company.example/");
            case 23:
                // Yields a boxed Boolean that is true if any of the five detector checks matches;
                // evaluation stops at the first match.
                return DeviceModelDetector.INSTANCE.isBrand("xiaomi") || DeviceModelDetector.INSTANCE.isGoogleDevice()
                        || DeviceModelDetector.INSTANCE.isBrand("samsung") || DeviceModelDetector.INSTANCE.isVivoDevice()
                        || DeviceModelDetector.INSTANCE.isOppoFamily();
            case 24:
                // Widened to long and boxed, so callers receive a Long in milliseconds rather than
                // an Integer.
                return (long) ViewConfiguration.getDoubleTapTimeout();
            case 25:
                return unit;
            case 28:
                {
                    // Tags the shared helper, then writes a debug message, and yields Unit like
                    // cases 3, 4 and 25.
                    Logger2 logger = RenderRegistry.helper;
                    logger.tag("MainActivity");
                    logger.debug("\u89c6\u9891\u622a\u56fe\u5df2\u4fdd\u5b58");
                    return unit;
                }
            // Selectors 1, 2, 7 through 21, 26, 27 and anything above 28 land here, each getting a
            // new BlankWebChromeClient.
            default:
                return new BlankWebChromeClient();
        }
    }
}
