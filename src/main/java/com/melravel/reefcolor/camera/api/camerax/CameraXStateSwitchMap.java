/*
 * Builds a lookup table from CameraX camera state types to the numbers 1 to 5, indexed by each
 * type's ordinal. Entries start at 0, so any state type that gets no entry maps to 0.
 */
package com.melravel.reefcolor.camera.api.camerax;

import androidx.camera.core.CameraState;

import com.melravel.reefcolor.camera.CameraApi;

public abstract class CameraXStateSwitchMap {
    /**
     * Index with a CameraState.Type ordinal: PENDING_OPEN gives 1, OPENING 2, OPEN 3, CLOSING 4
     * and CLOSED 5.
     */
    public static final int[] $SwitchMap$androidx$camera$core$CameraState$Type;

    static {
        // Sized from the enum as loaded at run time, so every ordinal of that enum is a valid
        // index.
        int[] stateTypes = new int[CameraState.Type.values().length];
        // Each entry has its own guard: if a constant is absent from the loaded library,
        // referencing it throws NoSuchFieldError, that slot stays 0 and the other slots are still
        // filled.
        try {
            stateTypes[CameraState.Type.PENDING_OPEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            stateTypes[CameraState.Type.OPENING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            stateTypes[CameraState.Type.OPEN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            stateTypes[CameraState.Type.CLOSING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            stateTypes[CameraState.Type.CLOSED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // Assigned only after all five slots have been tried.
        $SwitchMap$androidx$camera$core$CameraState$Type = stateTypes;
        int[] qualities = new int[CameraXImpl.BoundRecordingQuality.values().length];
        try {
            qualities[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CameraXImpl.BoundRecordingQuality quality = CameraXImpl.BoundRecordingQuality.UHD;
            qualities[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CameraXImpl.BoundRecordingQuality quality = CameraXImpl.BoundRecordingQuality.UHD;
            qualities[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CameraXImpl.BoundRecordingQuality quality = CameraXImpl.BoundRecordingQuality.UHD;
            qualities[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CameraXImpl.BoundRecordingQuality quality = CameraXImpl.BoundRecordingQuality.UHD;
            qualities[4] = 5;
        } catch (NoSuchFieldError e) {}
        int[] flashModes = new int[CameraApi.FlashMode.values().length];
        try {
            flashModes[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CameraApi.FlashMode mode = CameraApi.FlashMode.OFF;
            flashModes[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CameraApi.FlashMode mode = CameraApi.FlashMode.OFF;
            flashModes[0] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
