/*
 * Variants 0 and 1 convert value, a packed color long, to an ARGB int and hand it to a Function1
 * stored in target. Any other variant treats target as a LivePhotoCaptureUseCase and value as the
 * shutter uptime in milliseconds. It returns whether the pre-roll controller and its encoded ring
 * buffer already hold enough video around the cover frame. Each failed check logs one debug line
 * under the LivePhotoPreRoll tag and yields false.
 */
package com.melravel.reefcolor.ui;

import android.media.MediaFormat;

import android.graphics.Color;

import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoPreRollController;
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoPreRollState;
import com.melravel.reefcolor.camera.domain.usecase.LivePhotoCaptureUseCase;

import java.util.Iterator;

import app.livephoto2.EncodedSample;
import app.livephoto2.LivePhotoRingBuffer;

public final class LivePhotoCoverCheck implements kotlin.jvm.functions.Function0 {
    public final int variant;
    /**
     * A Function1 taking an Integer or a LivePhotoCaptureUseCase, depending on variant; a mismatch
     * throws ClassCastException in invoke.
     */
    public final Object target;
    public final long value;

    public LivePhotoCoverCheck(Object obj, long j, int i) {
        this.variant = i;
        this.target = obj;
        this.value = j;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0: {
                // Color.toArgb turns the packed color long into an ARGB int, which is boxed before
                // the callback receives it.
                int color = Color.toArgb(this.value);
                ((kotlin.jvm.functions.Function1) this.target).invoke(Integer.valueOf(color));
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                int color2 = Color.toArgb(this.value);
                ((kotlin.jvm.functions.Function1) this.target).invoke(Integer.valueOf(color2));
                return kotlin.Unit.INSTANCE;
            }
            default: {
                LivePhotoCaptureUseCase livePhotoCaptureUseCase = (LivePhotoCaptureUseCase) this.target;
                long j = this.value;
                LivePhotoPreRollController livePhotoPreRollController = livePhotoCaptureUseCase.getLivePhotoConfig();
                boolean ready = false;
                // Checks run in order: state READY, a started segment (start above 0), at least
                // 700 ms since that start, then the buffer's frame coverage.
                if (livePhotoPreRollController.mutableState.getValue() != LivePhotoPreRollState.READY) {
                    app.logging.Logger2 logger = app.logging.RenderRegistry.helper;
                    logger.tag("LivePhotoPreRoll");
                    logger.debug("Live Photo pre-roll not ready before cover, state=" + livePhotoPreRollController.mutableState.getValue());
                } else {
                    long j2 = livePhotoPreRollController.segmentStartTime;
                    if (j2 > 0) {
                        // For example, a shutter at 10,000 ms with a segment started at 9,200 ms
                        // gives 800 and continues; a start at 9,500 ms gives 500 and is logged as
                        // too early.
                        long j3 = j - j2;
                        if (j3 >= 700L) {
                            final LivePhotoRingBuffer ringBuffer = livePhotoPreRollController.segmentBuffer;
                            // A null ring buffer leaves ready false and reaches the not-ready log
                            // below.
                            if (ringBuffer != null) {
                                int covered;
                                // Format and frames are read while holding the buffer's lock, and
                                // toList copies the frames for the nearest-time search.
                                synchronized (ringBuffer.lock) {
                                    MediaFormat format = ringBuffer.getVideoFormat();
                                    ready = true;
                                    covered = 0;
                                    // A missing format, an empty deque or a null cover time leaves
                                    // covered at 0, which clears ready after the lock.
                                    if (format != null && !ringBuffer.frames.isEmpty()) {
                                        // Converts milliseconds to microseconds, the unit of the
                                        // samples' times: 10,000 ms becomes 10,000,000 us.
                                        long shutterUs = 1000L * j;
                                        Long coverUs = LivePhotoRingBuffer.nearestPresentationTime(kotlin.collections.CollectionsKt.toList(ringBuffer.frames), shutterUs);
                                        if (coverUs != null) {
                                            // Needs a sample passing isKeyFrame at least 700 ms before the cover
                                            // and a newest sample ending no earlier than 300 ms before the shutter.
                                            long windowStartUs = coverUs - 700000L;
                                            kotlin.collections.ArrayDeque samples = ringBuffer.frames;
                                            boolean hasKeyFrame = false;
                                            if (!samples.isEmpty()) {
                                                Iterator iterator = samples.iterator();
                                                while (iterator.hasNext()) {
                                                    EncodedSample sample = (EncodedSample) iterator.next();
                                                    // For a cover at 9,990,000 us the window starts at
                                                    // 9,290,000 us, so a key frame at 9,200,000
                                                    // qualifies and one at 9,400,000 does not; the loop
                                                    // stops at the first match.
                                                    if (sample.getPresentationTimeUs() <= windowStartUs && LivePhotoRingBuffer.isKeyFrame(sample)) {
                                                        hasKeyFrame = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            // With a shutter at 10,000,000 us, the newest sample
                                            // must have been captured at or after 9,700,000 us.
                                            if (hasKeyFrame && ringBuffer.frames.last().getCapturedAtUptimeUs() >= shutterUs - 300000L) {
                                                covered = 1;
                                            }
                                        }
                                    }
                                }
                                if (covered != 1) {
                                    ready = false;
                                }
                            }
                            if (!ready) {
                                app.logging.Logger2 logger2 = app.logging.RenderRegistry.helper;
                                logger2.tag("LivePhotoPreRoll");
                                logger2.debug("Live Photo encoded ring not ready before cover: shutterUptimeMs=" + j);
                            }
                        } else {
                            app.logging.Logger2 logger3 = app.logging.RenderRegistry.helper;
                            logger3.tag("LivePhotoPreRoll");
                            logger3.debug("Live Photo pre-roll not ready before cover: elapsed=" + j3 + "ms, min=700ms");
                        }
                    } else {
                        app.logging.Logger2 logger4 = app.logging.RenderRegistry.helper;
                        logger4.tag("LivePhotoPreRoll");
                        logger4.debug("Live Photo pre-roll current segment not started before cover");
                    }
                }
                return Boolean.valueOf(ready);
            }
        }
    }
}
