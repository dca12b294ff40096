/*
 * Reads and writes camera preferences in the MMKV store held by MmkvHolder, and keeps per-session
 * capture state in plain fields. Each getter returns a default when its key is missing, and the
 * string getters also return it when the store yields null. The ratio getter and setter choose the
 * photo or video key from the videoMode flag. getResolution combines the stored video quality with
 * a ratio code to pick a width/height pair.
 */
package app.camera2;

import app.device.MmkvHolder;
import app.ui.callbacks.FilterRegistry;
import app.logging.Logger2;
import app.logging.RenderRegistry;

import com.tencent.mmkv.MMKV;

/**
 * Camera settings, persisted via MMKV.
 */
public final class CameraSettings {

    public static CameraSettings instance;

    /**
     * Other code obtains the settings object through this accessor, for example CameraDomainFacade
     * via lock.getInstance().
     */
    public static final FilterLookup lock = new FilterLookup();

    /**
     * Marked volatile so a change made on one thread is seen by readers on another. It also
     * decides which MMKV key the ratio getter and setter use.
     */
    public volatile boolean videoMode;
    public int currentMode;
    public int currentIndex;
    public int currentState;
    public int ratioCode;
    // Manual capture parameters; 0 means auto. ratioA is the exposure compensation index.
    public int ratioA;
    public int shutterDenominator;
    public int iso;
    public int whiteBalance;
    // GPU video recording switch, read by the video filter effect.
    public boolean gpuVideoRecordingEnabled;

    /**
     * Falls back to FilterRegistry.DEFAULT_FILTER both when the key is absent and when the store
     * returns null.
     */
    public static String getCurrentFilterName() {
        MMKV mmkv = MmkvHolder.mmkvStore;
        String strValue = FilterRegistry.DEFAULT_FILTER;
        String value = mmkv.getString("current_filter_name", strValue);
        return value == null ? strValue : value;
    }

    /**
     * Same pattern as the filter name, with the literal "OFF" as the fallback.
     */
    public static String getFlashStatus() {
        MMKV mmkv = MmkvHolder.mmkvStore;
        String strValue = "OFF";
        String value = mmkv.getString("flash_status", strValue);
        return value == null ? strValue : value;
    }


    /**
     * In video mode this returns the video ratio, so callers get the ratio for the active mode
     * without checking it. Defaults differ by mode: 0 for photo, 1 for video.
     */
    public final int getPhotoRatioType() {
        return this.videoMode
            ? getVideoRatioType()
            : MmkvHolder.mmkvStore.getInt("photoRatioType", 0);
    }

    /**
     * Writes the key that getPhotoRatioType reads for the same mode. If videoMode flips between a
     * set and a get, the get reads the other key.
     */
    public final void setRatioType(int ratioType) {
        if (this.videoMode) {
            MmkvHolder.mmkvStore.encode("videoRatioType", ratioType);
        } else {
            MmkvHolder.mmkvStore.encode("photoRatioType", ratioType);
        }
    }

    public static int getVideoRatioType() {
        return MmkvHolder.mmkvStore.getInt("videoRatioType", 1);
    }

    public static void setLocationRecordingEnabled(boolean enabled) {
        MmkvHolder.mmkvStore.encode("location_recording_enabled", enabled);
    }

    /**
     * Returns 0 when the key has never been written, and logs every read.
     */
    public static int getVideoQuality() {
        int videoQuality = MmkvHolder.mmkvStore.getInt("video_quality", 0);
        Logger2 logger = RenderRegistry.logger;
        logger.tag("CameraSettings");
        logger.debug("get videoQuality = " + videoQuality);
        return videoQuality;
    }

    /**
     * Defaults to 30 when unset, and logs every read.
     */
    public static int getVideoFrameRate() {
        int video_frame_rate = MmkvHolder.mmkvStore.getInt("video_frame_rate", 30);
        Logger2 logger = RenderRegistry.logger;
        logger.tag("CameraSettings");
        logger.debug("get video frame rate = " + video_frame_rate);
        return video_frame_rate;
    }

    /**
     * Returns (width, height) with the smaller side first. A ratio code of 1 gives the 1920-tall
     * frame, 2 a square, and 3 and 4 narrower and wider frames. A code of 0 or any other value,
     * including negatives, gives the 1440x1920 family. A stored quality of 2 picks the 1280-long
     * size, for example code 2 gives 720x720. Qualities 0 and 1 (1 is read as 0) and any other
     * value give the default size, for example code 3 gives 708x1920.
     */
    public static kotlin.Pair<Integer, Integer> getResolution(int i) {
        // getVideoQuality may run twice on this line, and each call logs once.
        int videoQuality = getVideoQuality() == 1 ? 0 : getVideoQuality();
        if (i != 0) {
            switch (i) {
                case 1:
                    if (videoQuality != 0) {
                        return videoQuality != 1
                            ? videoQuality != 2
                                ? new kotlin.Pair(1080, 1920)
                                : new kotlin.Pair(720, 1280)
                            : new kotlin.Pair(2160, 3840);
                    }
                    return new kotlin.Pair(1080, 1920);
                case 2:
                    if (videoQuality != 0) {
                        return videoQuality != 1
                            ? videoQuality != 2
                                ? new kotlin.Pair(1080, 1080)
                                : new kotlin.Pair(720, 720)
                            : new kotlin.Pair(2160, 2160);
                    }
                    return new kotlin.Pair(1080, 1080);
                case 3:
                    if (videoQuality != 0) {
                        return videoQuality != 1
                            ? videoQuality != 2
                                ? new kotlin.Pair(708, 1920)
                                : new kotlin.Pair(472, 1280)
                            : new kotlin.Pair(1512, 4096);
                    }
                    return new kotlin.Pair(708, 1920);
                case 4:
                    if (videoQuality != 0) {
                        return videoQuality != 1
                            ? videoQuality != 2
                                ? new kotlin.Pair(1152, 1920)
                                : new kotlin.Pair(768, 1280)
                            : new kotlin.Pair(2457, 4096);
                    }
                    return new kotlin.Pair(1152, 1920);
                default:
                    if (videoQuality != 0) {
                        return videoQuality != 1
                            ? videoQuality != 2
                                ? new kotlin.Pair(1440, 1920)
                                : new kotlin.Pair(960, 1280)
                            : new kotlin.Pair(3072, 4096);
                    }
                    return new kotlin.Pair(1440, 1920);
            }
        }
        // Reached only when i is 0, and uses the same table as the default case above.
        if (videoQuality != 0) {
            return videoQuality != 1
                ? videoQuality != 2
                    ? new kotlin.Pair(1440, 1920)
                    : new kotlin.Pair(960, 1280)
                : new kotlin.Pair(3072, 4096);
        }

        return new kotlin.Pair(1440, 1920);
    }

    public final int getRatioCode() {
        return this.ratioCode;
    }
}
