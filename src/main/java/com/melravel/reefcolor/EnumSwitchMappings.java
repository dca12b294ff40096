/*
 * Builds int tables while the class initializes, each turning an enum constant's ordinal into a
 * small case number, so switch code can branch on table[constant.ordinal()]. The static block
 * fills tables for EntryIcon, DeviceKeyType, CaptureMode, RemoteKeyEvent and FocusState in that
 * order. The EntryIcon and CaptureMode tables are published through the two static fields. A slot
 * that is never written stays 0, which matches no case numbered from 1 upward.
 */
package com.melravel.reefcolor;

import com.melravel.reefcolor.camera.domain.FocusState;
import com.melravel.reefcolor.ui.MainViewModel;
import com.melravel.reefcolor.utils.HomeLightEntryIconResolver;

// Ordinal lookup tables used by switch statements over enums
public abstract class EnumSwitchMappings {
    /**
     * Indexed by EntryIcon ordinal: ordinals 0 to 3 map to case numbers 1 to 4 in order.
     */
    public static final int[] $SwitchMap$com$melravel$reefcolor$utils$HomeLightEntryIconResolver$EntryIcon;
    /**
     * Indexed by CaptureMode ordinal: ordinal 1 maps to case 1 and ordinal 0 to case 2, so case
     * numbers need not follow declaration order.
     */
    public static final int[] $SwitchMap$com$melravel$reefcolor$MainActivity$CaptureMode;

    static {
        // Each table is sized from values().length, so every constant has a slot. The enum still
        // needs enough constants for the highest literal index written. An index past the end
        // throws ArrayIndexOutOfBoundsException, which the catch blocks do not handle, and that
        // fails class initialization.
        int[] entryIcons = new int[HomeLightEntryIconResolver.EntryIcon.values().length];
        // Each write sits in its own try. If linking an enum constant raises NoSuchFieldError,
        // only that entry is skipped and the rest of the table is still filled.
        try {
            entryIcons[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            HomeLightEntryIconResolver.EntryIcon icon = HomeLightEntryIconResolver.EntryIcon.FILL_LIGHT;
            entryIcons[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            HomeLightEntryIconResolver.EntryIcon icon = HomeLightEntryIconResolver.EntryIcon.FILL_LIGHT;
            entryIcons[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            HomeLightEntryIconResolver.EntryIcon icon = HomeLightEntryIconResolver.EntryIcon.FILL_LIGHT;
            entryIcons[3] = 4;
        } catch (NoSuchFieldError e) {}
        // DeviceKeyType slots 0 to 2 receive case numbers 1 to 3 in order.
        int[] keyTypes = new int[Constant.DeviceKeyType.values().length];
        try {
            keyTypes[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            Constant.DeviceKeyType type = Constant.DeviceKeyType.DIAL;
            keyTypes[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            Constant.DeviceKeyType type = Constant.DeviceKeyType.DIAL;
            keyTypes[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$melravel$reefcolor$utils$HomeLightEntryIconResolver$EntryIcon = entryIcons;
        int[] captureModes = new int[MainActivity.CaptureMode.values().length];
        try {
            // Example: a constant with ordinal 0 reads captureModes[0], which is 2, and lands in
            // the second case; ordinal 1 reads 1.
            captureModes[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            MainActivity.CaptureMode mode = MainActivity.CaptureMode.PHOTO;
            captureModes[0] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$melravel$reefcolor$MainActivity$CaptureMode = captureModes;
        // RemoteKeyEvent table: 26 slots get case numbers 1 to 26 in a scattered order. The order
        // runs 28, 29, 30, then 0 to 3, 7, 9, 10, 12 to 15, 19 to 27, and finally 16 to 18. Slots
        // 4 to 6, 8 and 11 stay 0, so at least 31 constants are needed.
        int[] remoteKeyEvents = new int[MainViewModel.RemoteKeyEvent.values().length];
        try {
            // Example: an event with ordinal 28 yields case 1, ordinal 0 yields case 4, and
            // ordinal 5 yields 0, so it falls through every numbered case.
            remoteKeyEvents[28] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[29] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[30] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[0] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[1] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[2] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[3] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[7] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[9] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[10] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[12] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[13] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[14] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[15] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[19] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[20] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[21] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[22] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[23] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[24] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[25] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[26] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[27] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[16] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[17] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            MainViewModel.RemoteKeyEvent event = MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN;
            remoteKeyEvents[18] = 26;
        } catch (NoSuchFieldError e) {}
        // FocusState slots 2, 0 and 1 receive case numbers 1, 2 and 3 respectively.
        int[] focusStates = new int[FocusState.values().length];
        try {
            focusStates[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            FocusState state = FocusState.IDLE;
            focusStates[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            FocusState state = FocusState.IDLE;
            focusStates[1] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
