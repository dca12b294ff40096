/*
 * Holds shared option keys, each built with a default value and the same second argument, plus two
 * readers that look a value up in a MotionPhotoExtractor's extras.
 */
package app.imagerequest;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;

import app.display.Presenter;
import app.extras.Key;
import app.lifecycle.DeviceProfile;
import app.options.OptionsExtras;

public abstract class BitmapDefaults {
    public static final Key configDefault = new Key(Presenter.DEFAULT, 29);
    public static final Key configKey = new Key(DeviceProfile.DEFAULT_CONFIG, 29);
    public static final Key colorSpaceDefault = new Key(null, 29);
    public static final Key allowRgb565Default = new Key(Boolean.TRUE, 29);
    public static final Key nullDefault = new Key(null, 29);
    public static final Key hardwareAllowed = new Key(Boolean.TRUE, 29);
    public static final Key hardwareDisallowed = new Key(Boolean.FALSE, 29);

    /**
     * Reads configKey, whose default is DeviceProfile.DEFAULT_CONFIG, not configDefault; the
     * stored value is cast to Bitmap.Config.
     */
    public static final Bitmap.Config getBitmapConfig(MotionPhotoExtractor motionPhotoExtractor) {
        return (Bitmap.Config) OptionsExtras.getExtra(motionPhotoExtractor, configKey);
    }

    /**
     * Uses colorSpaceDefault, the key built with a null default.
     */
    public static final ColorSpace getColorSpace(MotionPhotoExtractor motionPhotoExtractor) {
        return (ColorSpace) OptionsExtras.getExtra(motionPhotoExtractor, colorSpaceDefault);
    }
}
