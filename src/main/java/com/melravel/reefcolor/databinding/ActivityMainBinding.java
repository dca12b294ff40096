/*
 * Connects the views of the activity_main layout to typed, final fields, so callers can reach each
 * one without repeated lookups. The two inflate methods build the view tree from
 * R.layout.activity_main and pass its root to bind. bind looks up every required child by ID,
 * wraps the filter selection panel in its own binding object, and then calls the private
 * constructor with all of the results. If any lookup returns null, bind stops there and throws a
 * NullPointerException naming the missing ID, so an instance exists only when every field could be
 * filled. getRoot returns the ConstraintLayout at the top of the tree, which is also exposed as
 * rootContainer.
 */
package com.melravel.reefcolor.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.imageview.ShapeableImageView;
import com.melravel.reefcolor.R;
import com.melravel.reefcolor.camera.ui.CameraGridView;
import com.melravel.reefcolor.camera.ui.ColorTemperatureSlider;
import com.melravel.reefcolor.camera.ui.HorizontalWheelView;
import com.melravel.reefcolor.camera.ui.MultiLensZoomView;
import com.melravel.reefcolor.ui.NewbieGuideView;
import com.melravel.reefcolor.ui.WatermarkGuideView;
import com.melravel.reefcolor.ui.components.CircularBatteryView;
import com.melravel.reefcolor.widget.AspectRatioFrameLayout;
import com.melravel.reefcolor.widget.LevelIndicatorView;
import com.melravel.reefcolor.widget.TooltipBubbleView;

/**
 * Implements ViewBinding, so code that only needs the root view can take this object through that
 * interface. Every other view is reached through the public fields. Those fields hold references
 * captured once, at bind time, and are not refreshed if the view hierarchy is later changed or
 * views are replaced.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Top of the inflated tree, kept private and returned by getRoot. bind passes the same object
     * again as rootContainer, so both names refer to one ConstraintLayout instance.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The public fields are final and non-null in every instance. The constructor is private, and
     * bind reaches it only after each lookup has returned a view, so callers need no null checks
     * on these fields.
     */
    @NonNull
    public final AspectRatioFrameLayout aspectRatioFrameLayout;

    /**
     * btnColorTemp3200 and btnColorTemp5600 are separate buttons found under separate IDs. bind
     * checks them in that order, so if both were missing only btn_color_temp_3200 would appear in
     * the exception message.
     */
    @NonNull
    public final AppCompatImageButton btnColorTemp3200;

    @NonNull
    public final AppCompatImageButton btnColorTemp5600;

    @NonNull
    public final ConstraintLayout cameraSettingContainer;

    @NonNull
    public final CircularBatteryView cbBatteryIndicator;

    @NonNull
    public final LinearLayout colorTemperatureLl;

    /**
     * Typed as ColorTemperatureSlider, so the layout entry under R.id.color_temperature_slider
     * must be that class or a subclass; any other class fails on assignment in bind.
     */
    @NonNull
    public final ColorTemperatureSlider colorTemperatureSlider;

    /**
     * A framework SeekBar rather than one of the app's own widgets. bind only stores the reference
     * and configures none of its range or listeners.
     */
    @NonNull
    public final SeekBar exposureSeekbar;

    /**
     * Holds a nested binding object, not a view. bind finds the panel's root under
     * R.id.filter_selection_panel and stores whatever FilterSelectionPanelBinding.bind returns for
     * that view.
     */
    @NonNull
    public final FilterSelectionPanelBinding filterSelectionPanel;

    @NonNull
    public final AppCompatImageButton flashlightBtn;

    @NonNull
    public final ImageView focusCircle;

    @NonNull
    public final CameraGridView gridView;

    @NonNull
    public final HorizontalWheelView horizontalWheelView;

    @NonNull
    public final AppCompatImageView ivAddEquipment;

    /**
     * ShapeableImageView extends AppCompatImageView, so code expecting the latter accepts this
     * field too, while the field's own type also exposes the Material shape settings.
     */
    @NonNull
    public final ShapeableImageView ivAlbum;

    /**
     * Typed as a plain ImageView, like focusCircle, so only framework ImageView methods are
     * available through this field without a cast.
     */
    @NonNull
    public final ImageView ivCameraLogo;

    @NonNull
    public final AppCompatImageView ivColorTemperatureTone;

    @NonNull
    public final AppCompatImageView ivConnectState;

    @NonNull
    public final AppCompatImageView ivExposureCompensation;

    @NonNull
    public final AppCompatImageView ivFilter;

    @NonNull
    public final AppCompatImageView ivFlash;

    @NonNull
    public final AppCompatImageView ivFlashlightBtnTip;

    @NonNull
    public final AppCompatImageView ivFrameWatermark;

    @NonNull
    public final AppCompatImageView ivGrid;

    @NonNull
    public final AppCompatImageView ivIso;

    @NonNull
    public final AppCompatImageView ivLevel;

    @NonNull
    public final AppCompatImageView ivManualFocus;

    @NonNull
    public final AppCompatImageView ivModeSectorPopup;

    @NonNull
    public final AppCompatImageView ivModeSwitchLocationTip;

    @NonNull
    public final AppCompatImageView ivMore;

    @NonNull
    public final AppCompatImageView ivParamSetting;

    @NonNull
    public final AppCompatImageView ivRatio11;

    @NonNull
    public final AppCompatImageView ivRatio34;

    @NonNull
    public final AppCompatImageView ivRatio35;

    @NonNull
    public final AppCompatImageView ivRatio916;

    @NonNull
    public final AppCompatImageView ivRatioMovie;

    @NonNull
    public final AppCompatImageView ivRecordVideo;

    @NonNull
    public final AppCompatImageView ivReduction;

    @NonNull
    public final AppCompatImageView ivSetting;

    @NonNull
    public final AppCompatImageView ivShutterSpeed;

    @NonNull
    public final AppCompatImageView ivSwitchCamera;

    @NonNull
    public final AppCompatImageView ivTakePic;

    @NonNull
    public final AppCompatImageView ivTimer;

    @NonNull
    public final AppCompatImageView ivUpdateRedPoint;

    @NonNull
    public final AppCompatImageView ivVideoPause;

    @NonNull
    public final AppCompatImageView ivVideoScreenshot;

    /**
     * LevelIndicatorView is found under R.id.level_indicator independently of ivLevel, llLevel and
     * tvLevel; bind sets up no link between these views.
     */
    @NonNull
    public final LevelIndicatorView levelIndicator;

    /**
     * A LottieAnimationView from the Lottie library. bind sets no animation and starts no playback
     * on it, so what it shows depends on what the layout or later callers set on this field.
     */
    @NonNull
    public final LottieAnimationView livePhotoCaptureLoading;

    /**
     * Typed as plain View, so the lookup accepts any view class under this ID. The same holds for
     * modeSectorPopupBottomMask, separator, settingsPanelOverlay and viewTest.
     */
    @NonNull
    public final View livePhotoProcessingOverlay;

    @NonNull
    public final LinearLayout llColorTemperatureTone;

    @NonNull
    public final LinearLayout llExposureCompensation;

    @NonNull
    public final LinearLayout llFlash;

    @NonNull
    public final LinearLayout llFrameWatermark;

    @NonNull
    public final LinearLayout llGrid;

    @NonNull
    public final LinearLayout llIso;

    @NonNull
    public final LinearLayout llLevel;

    /**
     * Typed as AppCompatImageView, while the neighbouring ll fields are LinearLayouts. The layout
     * must declare an image view of that class or a subclass under R.id.ll_live_photo_toggle, or
     * the assignment in bind throws a ClassCastException.
     */
    @NonNull
    public final AppCompatImageView llLivePhotoToggle;

    @NonNull
    public final LinearLayout llManualFocus;

    @NonNull
    public final LinearLayout llMore;

    @NonNull
    public final LinearLayout llNoPreviewTip;

    @NonNull
    public final LinearLayout llParamSetting;

    @NonNull
    public final LinearLayout llResolutionFps;

    @NonNull
    public final LinearLayout llShutterSpeed;

    @NonNull
    public final LinearLayout llTimer;

    @NonNull
    public final LinearLayout llTimerPlaceholder;

    /**
     * A ConstraintLayout found under R.id.lv_add_equipment. ivAddEquipment is looked up separately
     * by its own ID, not taken from inside this container.
     */
    @NonNull
    public final ConstraintLayout lvAddEquipment;

    @NonNull
    public final View modeSectorPopupBottomMask;

    /**
     * modeSectorPopupContainer and modeSectorPopupOverlay are both FrameLayouts found under
     * different IDs. bind does not check how they nest or where they sit relative to each other.
     */
    @NonNull
    public final FrameLayout modeSectorPopupContainer;

    @NonNull
    public final FrameLayout modeSectorPopupOverlay;

    @NonNull
    public final LinearLayout modeSwitchContainer;

    @NonNull
    public final MultiLensZoomView multiLensZoomView;

    @NonNull
    public final NewbieGuideView newbieGuide;

    @NonNull
    public final LinearLayout parameterSeekbarLl;

    /**
     * GLSurfaceView found under R.id.preview_view. bind only stores the reference and sets no
     * renderer or other state on it.
     */
    @NonNull
    public final GLSurfaceView previewView;

    /**
     * Not looked up by ID. bind casts rootView itself and stores it here, so this field and
     * getRoot() always return the same object.
     */
    @NonNull
    public final ConstraintLayout rootContainer;

    @NonNull
    public final View separator;

    /**
     * The settings rows are each found by their own ID anywhere under rootView, not through
     * settingsPanelContainer. A row can move within the layout without affecting binding, as long
     * as it stays under the root and keeps its ID.
     */
    @NonNull
    public final LinearLayout settingsFirstRow;

    @NonNull
    public final ConstraintLayout settingsPanelContainer;

    @NonNull
    public final View settingsPanelOverlay;

    @NonNull
    public final LinearLayout settingsSecondRow;

    @NonNull
    public final LinearLayout settingsThirdRow;

    @NonNull
    public final TooltipBubbleView tooltipBubble;

    /**
     * Each tv field whose name ends in Value is typed as a plain TextView, and every other tv
     * field is an AppCompatTextView. Methods specific to AppCompatTextView therefore need a cast
     * on the Value fields.
     */
    @NonNull
    public final TextView tvColorTempValue;

    @NonNull
    public final AppCompatTextView tvCountdown;

    @NonNull
    public final AppCompatTextView tvDebugCommand;

    @NonNull
    public final TextView tvExposureValue;

    @NonNull
    public final AppCompatTextView tvFlash;

    @NonNull
    public final AppCompatTextView tvFps;

    @NonNull
    public final AppCompatTextView tvFrameWatermark;

    @NonNull
    public final AppCompatTextView tvGrid;

    @NonNull
    public final TextView tvIsoValue;

    @NonNull
    public final AppCompatTextView tvLevel;

    @NonNull
    public final TextView tvManualFocusValue;

    @NonNull
    public final AppCompatTextView tvModeLive;

    @NonNull
    public final AppCompatTextView tvModePhoto;

    @NonNull
    public final AppCompatTextView tvModeVideo;

    @NonNull
    public final AppCompatTextView tvMore;

    @NonNull
    public final AppCompatTextView tvRecordingTime;

    @NonNull
    public final AppCompatTextView tvResolution;

    @NonNull
    public final TextView tvShutterValue;

    @NonNull
    public final AppCompatTextView tvTimer;

    @NonNull
    public final View viewTest;

    /**
     * Last field, last lookup in bind and last constructor argument. The field list, parameters,
     * assignments, lookups and call arguments all follow the same alphabetical order, which makes
     * mismatches easier to spot.
     */
    @NonNull
    public final WatermarkGuideView watermarkGuide;

    /**
     * Only bind calls this constructor, and it must pass arguments in exactly this order. Many
     * neighbouring parameters share a type, such as the run of AppCompatImageView ones, so
     * swapping two arguments in the call still compiles but wires each field to the wrong view.
     */
    private ActivityMainBinding(@NonNull ConstraintLayout rootView,
            @NonNull AspectRatioFrameLayout aspectRatioFrameLayout,
            @NonNull AppCompatImageButton btnColorTemp3200,
            @NonNull AppCompatImageButton btnColorTemp5600,
            @NonNull ConstraintLayout cameraSettingContainer,
            @NonNull CircularBatteryView cbBatteryIndicator,
            @NonNull LinearLayout colorTemperatureLl,
            @NonNull ColorTemperatureSlider colorTemperatureSlider,
            @NonNull SeekBar exposureSeekbar,
            @NonNull FilterSelectionPanelBinding filterSelectionPanel,
            @NonNull AppCompatImageButton flashlightBtn, @NonNull ImageView focusCircle,
            @NonNull CameraGridView gridView, @NonNull HorizontalWheelView horizontalWheelView,
            @NonNull AppCompatImageView ivAddEquipment, @NonNull ShapeableImageView ivAlbum,
            @NonNull ImageView ivCameraLogo, @NonNull AppCompatImageView ivColorTemperatureTone,
            @NonNull AppCompatImageView ivConnectState,
            @NonNull AppCompatImageView ivExposureCompensation,
            @NonNull AppCompatImageView ivFilter, @NonNull AppCompatImageView ivFlash,
            @NonNull AppCompatImageView ivFlashlightBtnTip,
            @NonNull AppCompatImageView ivFrameWatermark, @NonNull AppCompatImageView ivGrid,
            @NonNull AppCompatImageView ivIso, @NonNull AppCompatImageView ivLevel,
            @NonNull AppCompatImageView ivManualFocus,
            @NonNull AppCompatImageView ivModeSectorPopup,
            @NonNull AppCompatImageView ivModeSwitchLocationTip,
            @NonNull AppCompatImageView ivMore, @NonNull AppCompatImageView ivParamSetting,
            @NonNull AppCompatImageView ivRatio11, @NonNull AppCompatImageView ivRatio34,
            @NonNull AppCompatImageView ivRatio35, @NonNull AppCompatImageView ivRatio916,
            @NonNull AppCompatImageView ivRatioMovie, @NonNull AppCompatImageView ivRecordVideo,
            @NonNull AppCompatImageView ivReduction, @NonNull AppCompatImageView ivSetting,
            @NonNull AppCompatImageView ivShutterSpeed, @NonNull AppCompatImageView ivSwitchCamera,
            @NonNull AppCompatImageView ivTakePic, @NonNull AppCompatImageView ivTimer,
            @NonNull AppCompatImageView ivUpdateRedPoint,
            @NonNull AppCompatImageView ivVideoPause,
            @NonNull AppCompatImageView ivVideoScreenshot,
            @NonNull LevelIndicatorView levelIndicator,
            @NonNull LottieAnimationView livePhotoCaptureLoading,
            @NonNull View livePhotoProcessingOverlay,
            @NonNull LinearLayout llColorTemperatureTone,
            @NonNull LinearLayout llExposureCompensation, @NonNull LinearLayout llFlash,
            @NonNull LinearLayout llFrameWatermark, @NonNull LinearLayout llGrid,
            @NonNull LinearLayout llIso, @NonNull LinearLayout llLevel,
            @NonNull AppCompatImageView llLivePhotoToggle,
            @NonNull LinearLayout llManualFocus, @NonNull LinearLayout llMore,
            @NonNull LinearLayout llNoPreviewTip, @NonNull LinearLayout llParamSetting,
            @NonNull LinearLayout llResolutionFps, @NonNull LinearLayout llShutterSpeed,
            @NonNull LinearLayout llTimer, @NonNull LinearLayout llTimerPlaceholder,
            @NonNull ConstraintLayout lvAddEquipment,
            @NonNull View modeSectorPopupBottomMask,
            @NonNull FrameLayout modeSectorPopupContainer,
            @NonNull FrameLayout modeSectorPopupOverlay,
            @NonNull LinearLayout modeSwitchContainer,
            @NonNull MultiLensZoomView multiLensZoomView, @NonNull NewbieGuideView newbieGuide,
            @NonNull LinearLayout parameterSeekbarLl, @NonNull GLSurfaceView previewView,
            @NonNull ConstraintLayout rootContainer, @NonNull View separator,
            @NonNull LinearLayout settingsFirstRow,
            @NonNull ConstraintLayout settingsPanelContainer,
            @NonNull View settingsPanelOverlay, @NonNull LinearLayout settingsSecondRow,
            @NonNull LinearLayout settingsThirdRow, @NonNull TooltipBubbleView tooltipBubble,
            @NonNull TextView tvColorTempValue, @NonNull AppCompatTextView tvCountdown,
            @NonNull AppCompatTextView tvDebugCommand, @NonNull TextView tvExposureValue,
            @NonNull AppCompatTextView tvFlash, @NonNull AppCompatTextView tvFps,
            @NonNull AppCompatTextView tvFrameWatermark, @NonNull AppCompatTextView tvGrid,
            @NonNull TextView tvIsoValue, @NonNull AppCompatTextView tvLevel,
            @NonNull TextView tvManualFocusValue, @NonNull AppCompatTextView tvModeLive,
            @NonNull AppCompatTextView tvModePhoto, @NonNull AppCompatTextView tvModeVideo,
            @NonNull AppCompatTextView tvMore, @NonNull AppCompatTextView tvRecordingTime,
            @NonNull AppCompatTextView tvResolution, @NonNull TextView tvShutterValue,
            @NonNull AppCompatTextView tvTimer, @NonNull View viewTest,
            @NonNull WatermarkGuideView watermarkGuide) {
        // Each parameter is copied into the field of the same name. A new view needs a field, a
        // parameter here, an assignment in this list, a lookup in bind and an argument in bind's
        // constructor call, all in matching positions.
        this.rootView = rootView;
        this.aspectRatioFrameLayout = aspectRatioFrameLayout;
        this.btnColorTemp3200 = btnColorTemp3200;
        this.btnColorTemp5600 = btnColorTemp5600;
        this.cameraSettingContainer = cameraSettingContainer;
        this.cbBatteryIndicator = cbBatteryIndicator;
        this.colorTemperatureLl = colorTemperatureLl;
        this.colorTemperatureSlider = colorTemperatureSlider;
        this.exposureSeekbar = exposureSeekbar;
        // Stores the nested binding built in bind, not the panel's view; the panel's root is only
        // reachable through that object.
        this.filterSelectionPanel = filterSelectionPanel;
        this.flashlightBtn = flashlightBtn;
        this.focusCircle = focusCircle;
        this.gridView = gridView;
        this.horizontalWheelView = horizontalWheelView;
        this.ivAddEquipment = ivAddEquipment;
        this.ivAlbum = ivAlbum;
        this.ivCameraLogo = ivCameraLogo;
        this.ivColorTemperatureTone = ivColorTemperatureTone;
        this.ivConnectState = ivConnectState;
        this.ivExposureCompensation = ivExposureCompensation;
        this.ivFilter = ivFilter;
        this.ivFlash = ivFlash;
        this.ivFlashlightBtnTip = ivFlashlightBtnTip;
        this.ivFrameWatermark = ivFrameWatermark;
        this.ivGrid = ivGrid;
        this.ivIso = ivIso;
        this.ivLevel = ivLevel;
        this.ivManualFocus = ivManualFocus;
        this.ivModeSectorPopup = ivModeSectorPopup;
        this.ivModeSwitchLocationTip = ivModeSwitchLocationTip;
        this.ivMore = ivMore;
        this.ivParamSetting = ivParamSetting;
        this.ivRatio11 = ivRatio11;
        this.ivRatio34 = ivRatio34;
        this.ivRatio35 = ivRatio35;
        this.ivRatio916 = ivRatio916;
        this.ivRatioMovie = ivRatioMovie;
        this.ivRecordVideo = ivRecordVideo;
        this.ivReduction = ivReduction;
        this.ivSetting = ivSetting;
        this.ivShutterSpeed = ivShutterSpeed;
        this.ivSwitchCamera = ivSwitchCamera;
        this.ivTakePic = ivTakePic;
        this.ivTimer = ivTimer;
        this.ivUpdateRedPoint = ivUpdateRedPoint;
        this.ivVideoPause = ivVideoPause;
        this.ivVideoScreenshot = ivVideoScreenshot;
        this.levelIndicator = levelIndicator;
        this.livePhotoCaptureLoading = livePhotoCaptureLoading;
        this.livePhotoProcessingOverlay = livePhotoProcessingOverlay;
        this.llColorTemperatureTone = llColorTemperatureTone;
        this.llExposureCompensation = llExposureCompensation;
        this.llFlash = llFlash;
        this.llFrameWatermark = llFrameWatermark;
        this.llGrid = llGrid;
        this.llIso = llIso;
        this.llLevel = llLevel;
        this.llLivePhotoToggle = llLivePhotoToggle;
        this.llManualFocus = llManualFocus;
        this.llMore = llMore;
        this.llNoPreviewTip = llNoPreviewTip;
        this.llParamSetting = llParamSetting;
        this.llResolutionFps = llResolutionFps;
        this.llShutterSpeed = llShutterSpeed;
        this.llTimer = llTimer;
        this.llTimerPlaceholder = llTimerPlaceholder;
        this.lvAddEquipment = lvAddEquipment;
        this.modeSectorPopupBottomMask = modeSectorPopupBottomMask;
        this.modeSectorPopupContainer = modeSectorPopupContainer;
        this.modeSectorPopupOverlay = modeSectorPopupOverlay;
        this.modeSwitchContainer = modeSwitchContainer;
        this.multiLensZoomView = multiLensZoomView;
        this.newbieGuide = newbieGuide;
        this.parameterSeekbarLl = parameterSeekbarLl;
        this.previewView = previewView;
        // Receives the same object that was stored in rootView at the start of this list.
        this.rootContainer = rootContainer;
        this.separator = separator;
        this.settingsFirstRow = settingsFirstRow;
        this.settingsPanelContainer = settingsPanelContainer;
        this.settingsPanelOverlay = settingsPanelOverlay;
        this.settingsSecondRow = settingsSecondRow;
        this.settingsThirdRow = settingsThirdRow;
        this.tooltipBubble = tooltipBubble;
        this.tvColorTempValue = tvColorTempValue;
        this.tvCountdown = tvCountdown;
        this.tvDebugCommand = tvDebugCommand;
        this.tvExposureValue = tvExposureValue;
        this.tvFlash = tvFlash;
        this.tvFps = tvFps;
        this.tvFrameWatermark = tvFrameWatermark;
        this.tvGrid = tvGrid;
        this.tvIsoValue = tvIsoValue;
        this.tvLevel = tvLevel;
        this.tvManualFocusValue = tvManualFocusValue;
        this.tvModeLive = tvModeLive;
        this.tvModePhoto = tvModePhoto;
        this.tvModeVideo = tvModeVideo;
        this.tvMore = tvMore;
        this.tvRecordingTime = tvRecordingTime;
        this.tvResolution = tvResolution;
        this.tvShutterValue = tvShutterValue;
        this.tvTimer = tvTimer;
        this.viewTest = viewTest;
        this.watermarkGuide = watermarkGuide;
    }

    /**
     * Required by ViewBinding. Returns the root stored at construction, which is the same
     * ConstraintLayout that bind received and that rootContainer holds.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no layout parameters from a container and is
     * attached nowhere. The caller places it, for example by passing getRoot() to
     * Activity.setContentView.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false. With a null parent and attachToParent
     * true, the call parent.addView throws a NullPointerException before any binding happens.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, even when attaching is requested, so
        // LayoutInflater returns the layout's own root rather than parent. Passing parent still
        // lets the inflater build layout parameters that match the parent's type.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // Attaching is done by hand afterwards, so root is the layout's ConstraintLayout in both
        // cases. That is the view bind needs, because bind casts it to ConstraintLayout.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attach. If a view is missing, the exception is thrown after root
        // has already been added to parent, and the added tree stays in place.
        return bind(root);
    }

    /**
     * Also works on a view tree inflated elsewhere, as long as rootView is the activity_main root.
     * It must be a ConstraintLayout, since bind casts it, and must contain every required ID among
     * its descendants.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress. It is written before each search, so when a
        // search fails and the block is left, the code after the block knows which ID failed.
        int id;
        // The labeled block lets any failed lookup jump to the exception code below with a single
        // break. The block's normal exit is its return, so reaching the lines after it always
        // means a view was missing.
        missingId: {
            // Lookups run in the alphabetical order of the field names, and the first missing view
            // in that order is the one reported; later IDs are not checked. For example, if both
            // iv_flash and tv_flash were absent, the message would name only iv_flash.
            id = R.id.aspect_ratio_frame_layout;
            // ViewBindings.findChildViewById searches the descendants of rootView for the ID and
            // returns a result typed to the receiving variable. A view of the wrong class
            // therefore fails on assignment with a ClassCastException rather than through the null
            // check.
            AspectRatioFrameLayout aspectRatioFrameLayout = ViewBindings.findChildViewById(rootView, id);
            // A null result means no view with this ID exists under rootView. break needs to
            // record nothing more, because id already holds the failing value.
            if (aspectRatioFrameLayout == null) {
                break missingId;
            }

            id = R.id.btn_color_temp_3200;
            AppCompatImageButton btnColorTemp3200 = ViewBindings.findChildViewById(rootView, id);
            if (btnColorTemp3200 == null) {
                break missingId;
            }

            id = R.id.btn_color_temp_5600;
            AppCompatImageButton btnColorTemp5600 = ViewBindings.findChildViewById(rootView, id);
            if (btnColorTemp5600 == null) {
                break missingId;
            }

            id = R.id.camera_setting_container;
            ConstraintLayout cameraSettingContainer = ViewBindings.findChildViewById(rootView, id);
            if (cameraSettingContainer == null) {
                break missingId;
            }

            id = R.id.cb_battery_indicator;
            CircularBatteryView cbBatteryIndicator = ViewBindings.findChildViewById(rootView, id);
            if (cbBatteryIndicator == null) {
                break missingId;
            }

            id = R.id.color_temperature_ll;
            LinearLayout colorTemperatureLl = ViewBindings.findChildViewById(rootView, id);
            if (colorTemperatureLl == null) {
                break missingId;
            }

            id = R.id.color_temperature_slider;
            ColorTemperatureSlider colorTemperatureSlider = ViewBindings.findChildViewById(rootView, id);
            if (colorTemperatureSlider == null) {
                break missingId;
            }

            id = R.id.exposure_seekbar;
            SeekBar exposureSeekbar = ViewBindings.findChildViewById(rootView, id);
            if (exposureSeekbar == null) {
                break missingId;
            }

            // The panel is taken as a plain View here, because only its presence is checked at
            // this point; typed access to its contents comes from the nested binding created next.
            id = R.id.filter_selection_panel;
            View filterSelectionPanel = ViewBindings.findChildViewById(rootView, id);
            if (filterSelectionPanel == null) {
                break missingId;
            }
            // Runs only after the null check above, so FilterSelectionPanelBinding.bind always
            // receives a non-null view. Any exception that call throws passes straight out of this
            // method, not through the missing-ID path below.
            FilterSelectionPanelBinding binding_filterSelectionPanel = FilterSelectionPanelBinding.bind(filterSelectionPanel);

            id = R.id.flashlight_btn;
            AppCompatImageButton flashlightBtn = ViewBindings.findChildViewById(rootView, id);
            if (flashlightBtn == null) {
                break missingId;
            }

            id = R.id.focus_circle;
            ImageView focusCircle = ViewBindings.findChildViewById(rootView, id);
            if (focusCircle == null) {
                break missingId;
            }

            id = R.id.grid_view;
            CameraGridView gridView = ViewBindings.findChildViewById(rootView, id);
            if (gridView == null) {
                break missingId;
            }

            id = R.id.horizontal_wheel_view;
            HorizontalWheelView horizontalWheelView = ViewBindings.findChildViewById(rootView, id);
            if (horizontalWheelView == null) {
                break missingId;
            }

            id = R.id.iv_add_equipment;
            AppCompatImageView ivAddEquipment = ViewBindings.findChildViewById(rootView, id);
            if (ivAddEquipment == null) {
                break missingId;
            }

            // Assigning to ShapeableImageView means a layout entry declared as a plain ImageView
            // or AppCompatImageView under iv_album would fail here with a ClassCastException.
            id = R.id.iv_album;
            ShapeableImageView ivAlbum = ViewBindings.findChildViewById(rootView, id);
            if (ivAlbum == null) {
                break missingId;
            }

            id = R.id.iv_camera_logo;
            ImageView ivCameraLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivCameraLogo == null) {
                break missingId;
            }

            id = R.id.iv_color_temperature_tone;
            AppCompatImageView ivColorTemperatureTone = ViewBindings.findChildViewById(rootView, id);
            if (ivColorTemperatureTone == null) {
                break missingId;
            }

            id = R.id.iv_connect_state;
            AppCompatImageView ivConnectState = ViewBindings.findChildViewById(rootView, id);
            if (ivConnectState == null) {
                break missingId;
            }

            id = R.id.iv_exposure_compensation;
            AppCompatImageView ivExposureCompensation = ViewBindings.findChildViewById(rootView, id);
            if (ivExposureCompensation == null) {
                break missingId;
            }

            id = R.id.iv_filter;
            AppCompatImageView ivFilter = ViewBindings.findChildViewById(rootView, id);
            if (ivFilter == null) {
                break missingId;
            }

            id = R.id.iv_flash;
            AppCompatImageView ivFlash = ViewBindings.findChildViewById(rootView, id);
            if (ivFlash == null) {
                break missingId;
            }

            id = R.id.iv_flashlight_btn_tip;
            AppCompatImageView ivFlashlightBtnTip = ViewBindings.findChildViewById(rootView, id);
            if (ivFlashlightBtnTip == null) {
                break missingId;
            }

            id = R.id.iv_frame_watermark;
            AppCompatImageView ivFrameWatermark = ViewBindings.findChildViewById(rootView, id);
            if (ivFrameWatermark == null) {
                break missingId;
            }

            id = R.id.iv_grid;
            AppCompatImageView ivGrid = ViewBindings.findChildViewById(rootView, id);
            if (ivGrid == null) {
                break missingId;
            }

            id = R.id.iv_iso;
            AppCompatImageView ivIso = ViewBindings.findChildViewById(rootView, id);
            if (ivIso == null) {
                break missingId;
            }

            id = R.id.iv_level;
            AppCompatImageView ivLevel = ViewBindings.findChildViewById(rootView, id);
            if (ivLevel == null) {
                break missingId;
            }

            id = R.id.iv_manual_focus;
            AppCompatImageView ivManualFocus = ViewBindings.findChildViewById(rootView, id);
            if (ivManualFocus == null) {
                break missingId;
            }

            id = R.id.iv_mode_sector_popup;
            AppCompatImageView ivModeSectorPopup = ViewBindings.findChildViewById(rootView, id);
            if (ivModeSectorPopup == null) {
                break missingId;
            }

            id = R.id.iv_mode_switch_location_tip;
            AppCompatImageView ivModeSwitchLocationTip = ViewBindings.findChildViewById(rootView, id);
            if (ivModeSwitchLocationTip == null) {
                break missingId;
            }

            id = R.id.iv_more;
            AppCompatImageView ivMore = ViewBindings.findChildViewById(rootView, id);
            if (ivMore == null) {
                break missingId;
            }

            id = R.id.iv_param_setting;
            AppCompatImageView ivParamSetting = ViewBindings.findChildViewById(rootView, id);
            if (ivParamSetting == null) {
                break missingId;
            }

            id = R.id.iv_ratio_1_1;
            AppCompatImageView ivRatio11 = ViewBindings.findChildViewById(rootView, id);
            if (ivRatio11 == null) {
                break missingId;
            }

            id = R.id.iv_ratio_3_4;
            AppCompatImageView ivRatio34 = ViewBindings.findChildViewById(rootView, id);
            if (ivRatio34 == null) {
                break missingId;
            }

            id = R.id.iv_ratio_3_5;
            AppCompatImageView ivRatio35 = ViewBindings.findChildViewById(rootView, id);
            if (ivRatio35 == null) {
                break missingId;
            }

            id = R.id.iv_ratio_9_16;
            AppCompatImageView ivRatio916 = ViewBindings.findChildViewById(rootView, id);
            if (ivRatio916 == null) {
                break missingId;
            }

            id = R.id.iv_ratio_movie;
            AppCompatImageView ivRatioMovie = ViewBindings.findChildViewById(rootView, id);
            if (ivRatioMovie == null) {
                break missingId;
            }

            id = R.id.iv_record_video;
            AppCompatImageView ivRecordVideo = ViewBindings.findChildViewById(rootView, id);
            if (ivRecordVideo == null) {
                break missingId;
            }

            id = R.id.iv_reduction;
            AppCompatImageView ivReduction = ViewBindings.findChildViewById(rootView, id);
            if (ivReduction == null) {
                break missingId;
            }

            id = R.id.iv_setting;
            AppCompatImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
            if (ivSetting == null) {
                break missingId;
            }

            id = R.id.iv_shutter_speed;
            AppCompatImageView ivShutterSpeed = ViewBindings.findChildViewById(rootView, id);
            if (ivShutterSpeed == null) {
                break missingId;
            }

            id = R.id.iv_switch_camera;
            AppCompatImageView ivSwitchCamera = ViewBindings.findChildViewById(rootView, id);
            if (ivSwitchCamera == null) {
                break missingId;
            }

            id = R.id.iv_take_pic;
            AppCompatImageView ivTakePic = ViewBindings.findChildViewById(rootView, id);
            if (ivTakePic == null) {
                break missingId;
            }

            id = R.id.iv_timer;
            AppCompatImageView ivTimer = ViewBindings.findChildViewById(rootView, id);
            if (ivTimer == null) {
                break missingId;
            }

            id = R.id.iv_update_red_point;
            AppCompatImageView ivUpdateRedPoint = ViewBindings.findChildViewById(rootView, id);
            if (ivUpdateRedPoint == null) {
                break missingId;
            }

            id = R.id.iv_video_pause;
            AppCompatImageView ivVideoPause = ViewBindings.findChildViewById(rootView, id);
            if (ivVideoPause == null) {
                break missingId;
            }

            id = R.id.iv_video_screenshot;
            AppCompatImageView ivVideoScreenshot = ViewBindings.findChildViewById(rootView, id);
            if (ivVideoScreenshot == null) {
                break missingId;
            }

            id = R.id.level_indicator;
            LevelIndicatorView levelIndicator = ViewBindings.findChildViewById(rootView, id);
            if (levelIndicator == null) {
                break missingId;
            }

            // The Lottie view is checked like any other view; the lookup only confirms that it
            // exists and has the right class, without loading an animation.
            id = R.id.live_photo_capture_loading;
            LottieAnimationView livePhotoCaptureLoading = ViewBindings.findChildViewById(rootView, id);
            if (livePhotoCaptureLoading == null) {
                break missingId;
            }

            // Any view class passes this lookup, because the target variable is a plain View.
            id = R.id.live_photo_processing_overlay;
            View livePhotoProcessingOverlay = ViewBindings.findChildViewById(rootView, id);
            if (livePhotoProcessingOverlay == null) {
                break missingId;
            }

            id = R.id.ll_color_temperature_tone;
            LinearLayout llColorTemperatureTone = ViewBindings.findChildViewById(rootView, id);
            if (llColorTemperatureTone == null) {
                break missingId;
            }

            id = R.id.ll_exposure_compensation;
            LinearLayout llExposureCompensation = ViewBindings.findChildViewById(rootView, id);
            if (llExposureCompensation == null) {
                break missingId;
            }

            id = R.id.ll_flash;
            LinearLayout llFlash = ViewBindings.findChildViewById(rootView, id);
            if (llFlash == null) {
                break missingId;
            }

            id = R.id.ll_frame_watermark;
            LinearLayout llFrameWatermark = ViewBindings.findChildViewById(rootView, id);
            if (llFrameWatermark == null) {
                break missingId;
            }

            id = R.id.ll_grid;
            LinearLayout llGrid = ViewBindings.findChildViewById(rootView, id);
            if (llGrid == null) {
                break missingId;
            }

            id = R.id.ll_iso;
            LinearLayout llIso = ViewBindings.findChildViewById(rootView, id);
            if (llIso == null) {
                break missingId;
            }

            id = R.id.ll_level;
            LinearLayout llLevel = ViewBindings.findChildViewById(rootView, id);
            if (llLevel == null) {
                break missingId;
            }

            // The ll_live_photo_toggle entry is assigned to an AppCompatImageView variable, unlike
            // the LinearLayout lookups on either side of it.
            id = R.id.ll_live_photo_toggle;
            AppCompatImageView llLivePhotoToggle = ViewBindings.findChildViewById(rootView, id);
            if (llLivePhotoToggle == null) {
                break missingId;
            }

            id = R.id.ll_manual_focus;
            LinearLayout llManualFocus = ViewBindings.findChildViewById(rootView, id);
            if (llManualFocus == null) {
                break missingId;
            }

            id = R.id.ll_more;
            LinearLayout llMore = ViewBindings.findChildViewById(rootView, id);
            if (llMore == null) {
                break missingId;
            }

            id = R.id.ll_no_preview_tip;
            LinearLayout llNoPreviewTip = ViewBindings.findChildViewById(rootView, id);
            if (llNoPreviewTip == null) {
                break missingId;
            }

            id = R.id.ll_param_setting;
            LinearLayout llParamSetting = ViewBindings.findChildViewById(rootView, id);
            if (llParamSetting == null) {
                break missingId;
            }

            id = R.id.ll_resolution_fps;
            LinearLayout llResolutionFps = ViewBindings.findChildViewById(rootView, id);
            if (llResolutionFps == null) {
                break missingId;
            }

            id = R.id.ll_shutter_speed;
            LinearLayout llShutterSpeed = ViewBindings.findChildViewById(rootView, id);
            if (llShutterSpeed == null) {
                break missingId;
            }

            id = R.id.ll_timer;
            LinearLayout llTimer = ViewBindings.findChildViewById(rootView, id);
            if (llTimer == null) {
                break missingId;
            }

            id = R.id.ll_timer_placeholder;
            LinearLayout llTimerPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (llTimerPlaceholder == null) {
                break missingId;
            }

            // The lv_add_equipment entry must be a ConstraintLayout or a subclass; a LinearLayout
            // under this ID would throw on assignment even though its neighbours are
            // LinearLayouts.
            id = R.id.lv_add_equipment;
            ConstraintLayout lvAddEquipment = ViewBindings.findChildViewById(rootView, id);
            if (lvAddEquipment == null) {
                break missingId;
            }

            id = R.id.mode_sector_popup_bottom_mask;
            View modeSectorPopupBottomMask = ViewBindings.findChildViewById(rootView, id);
            if (modeSectorPopupBottomMask == null) {
                break missingId;
            }

            id = R.id.mode_sector_popup_container;
            FrameLayout modeSectorPopupContainer = ViewBindings.findChildViewById(rootView, id);
            if (modeSectorPopupContainer == null) {
                break missingId;
            }

            id = R.id.mode_sector_popup_overlay;
            FrameLayout modeSectorPopupOverlay = ViewBindings.findChildViewById(rootView, id);
            if (modeSectorPopupOverlay == null) {
                break missingId;
            }

            id = R.id.mode_switch_container;
            LinearLayout modeSwitchContainer = ViewBindings.findChildViewById(rootView, id);
            if (modeSwitchContainer == null) {
                break missingId;
            }

            id = R.id.multi_lens_zoom_view;
            MultiLensZoomView multiLensZoomView = ViewBindings.findChildViewById(rootView, id);
            if (multiLensZoomView == null) {
                break missingId;
            }

            id = R.id.newbie_guide;
            NewbieGuideView newbieGuide = ViewBindings.findChildViewById(rootView, id);
            if (newbieGuide == null) {
                break missingId;
            }

            id = R.id.parameter_seekbar_ll;
            LinearLayout parameterSeekbarLl = ViewBindings.findChildViewById(rootView, id);
            if (parameterSeekbarLl == null) {
                break missingId;
            }

            // preview_view is the last lookup before rootContainer is set, so a failed cast just
            // below happens only after every earlier view was found.
            id = R.id.preview_view;
            GLSurfaceView previewView = ViewBindings.findChildViewById(rootView, id);
            if (previewView == null) {
                break missingId;
            }

            // Cast rather than looked up, because the root itself is not among its own
            // descendants. A rootView that is not a ConstraintLayout fails here with a
            // ClassCastException, after every lookup up to preview_view has succeeded.
            ConstraintLayout rootContainer = (ConstraintLayout) rootView;

            id = R.id.separator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            id = R.id.settings_first_row;
            LinearLayout settingsFirstRow = ViewBindings.findChildViewById(rootView, id);
            if (settingsFirstRow == null) {
                break missingId;
            }

            // Looked up on its own ID like the rows; bind does not check that the rows or
            // settingsPanelOverlay sit inside this container.
            id = R.id.settings_panel_container;
            ConstraintLayout settingsPanelContainer = ViewBindings.findChildViewById(rootView, id);
            if (settingsPanelContainer == null) {
                break missingId;
            }

            id = R.id.settings_panel_overlay;
            View settingsPanelOverlay = ViewBindings.findChildViewById(rootView, id);
            if (settingsPanelOverlay == null) {
                break missingId;
            }

            id = R.id.settings_second_row;
            LinearLayout settingsSecondRow = ViewBindings.findChildViewById(rootView, id);
            if (settingsSecondRow == null) {
                break missingId;
            }

            id = R.id.settings_third_row;
            LinearLayout settingsThirdRow = ViewBindings.findChildViewById(rootView, id);
            if (settingsThirdRow == null) {
                break missingId;
            }

            id = R.id.tooltip_bubble;
            TooltipBubbleView tooltipBubble = ViewBindings.findChildViewById(rootView, id);
            if (tooltipBubble == null) {
                break missingId;
            }

            id = R.id.tv_color_temp_value;
            TextView tvColorTempValue = ViewBindings.findChildViewById(rootView, id);
            if (tvColorTempValue == null) {
                break missingId;
            }

            id = R.id.tv_countdown;
            AppCompatTextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
            if (tvCountdown == null) {
                break missingId;
            }

            id = R.id.tv_debug_command;
            AppCompatTextView tvDebugCommand = ViewBindings.findChildViewById(rootView, id);
            if (tvDebugCommand == null) {
                break missingId;
            }

            id = R.id.tv_exposure_value;
            TextView tvExposureValue = ViewBindings.findChildViewById(rootView, id);
            if (tvExposureValue == null) {
                break missingId;
            }

            id = R.id.tv_flash;
            AppCompatTextView tvFlash = ViewBindings.findChildViewById(rootView, id);
            if (tvFlash == null) {
                break missingId;
            }

            id = R.id.tv_fps;
            AppCompatTextView tvFps = ViewBindings.findChildViewById(rootView, id);
            if (tvFps == null) {
                break missingId;
            }

            id = R.id.tv_frame_watermark;
            AppCompatTextView tvFrameWatermark = ViewBindings.findChildViewById(rootView, id);
            if (tvFrameWatermark == null) {
                break missingId;
            }

            id = R.id.tv_grid;
            AppCompatTextView tvGrid = ViewBindings.findChildViewById(rootView, id);
            if (tvGrid == null) {
                break missingId;
            }

            id = R.id.tv_iso_value;
            TextView tvIsoValue = ViewBindings.findChildViewById(rootView, id);
            if (tvIsoValue == null) {
                break missingId;
            }

            id = R.id.tv_level;
            AppCompatTextView tvLevel = ViewBindings.findChildViewById(rootView, id);
            if (tvLevel == null) {
                break missingId;
            }

            id = R.id.tv_manual_focus_value;
            TextView tvManualFocusValue = ViewBindings.findChildViewById(rootView, id);
            if (tvManualFocusValue == null) {
                break missingId;
            }

            id = R.id.tv_mode_live;
            AppCompatTextView tvModeLive = ViewBindings.findChildViewById(rootView, id);
            if (tvModeLive == null) {
                break missingId;
            }

            id = R.id.tv_mode_photo;
            AppCompatTextView tvModePhoto = ViewBindings.findChildViewById(rootView, id);
            if (tvModePhoto == null) {
                break missingId;
            }

            id = R.id.tv_mode_video;
            AppCompatTextView tvModeVideo = ViewBindings.findChildViewById(rootView, id);
            if (tvModeVideo == null) {
                break missingId;
            }

            id = R.id.tv_more;
            AppCompatTextView tvMore = ViewBindings.findChildViewById(rootView, id);
            if (tvMore == null) {
                break missingId;
            }

            id = R.id.tv_recording_time;
            AppCompatTextView tvRecordingTime = ViewBindings.findChildViewById(rootView, id);
            if (tvRecordingTime == null) {
                break missingId;
            }

            id = R.id.tv_resolution;
            AppCompatTextView tvResolution = ViewBindings.findChildViewById(rootView, id);
            if (tvResolution == null) {
                break missingId;
            }

            id = R.id.tv_shutter_value;
            TextView tvShutterValue = ViewBindings.findChildViewById(rootView, id);
            if (tvShutterValue == null) {
                break missingId;
            }

            id = R.id.tv_timer;
            AppCompatTextView tvTimer = ViewBindings.findChildViewById(rootView, id);
            if (tvTimer == null) {
                break missingId;
            }

            // Like the other plain View targets, any view class under view_test satisfies this
            // check.
            id = R.id.view_test;
            View viewTest = ViewBindings.findChildViewById(rootView, id);
            if (viewTest == null) {
                break missingId;
            }

            // Final lookup. If it succeeds, control falls through to the constructor call, and the
            // exception code after the block is skipped.
            id = R.id.watermark_guide;
            WatermarkGuideView watermarkGuide = ViewBindings.findChildViewById(rootView, id);
            if (watermarkGuide == null) {
                break missingId;
            }

            // Reached only when every lookup above found a view. rootView is cast again for the
            // rootView parameter, giving the same object passed as rootContainer. The argument
            // list must follow the constructor's parameter order exactly.
            return new ActivityMainBinding((ConstraintLayout) rootView, aspectRatioFrameLayout,
                    btnColorTemp3200, btnColorTemp5600, cameraSettingContainer, cbBatteryIndicator,
                    colorTemperatureLl, colorTemperatureSlider, exposureSeekbar,
                    binding_filterSelectionPanel, flashlightBtn, focusCircle, gridView,
                    horizontalWheelView, ivAddEquipment, ivAlbum, ivCameraLogo,
                    ivColorTemperatureTone, ivConnectState, ivExposureCompensation, ivFilter,
                    ivFlash, ivFlashlightBtnTip, ivFrameWatermark, ivGrid, ivIso, ivLevel,
                    ivManualFocus, ivModeSectorPopup, ivModeSwitchLocationTip, ivMore,
                    ivParamSetting, ivRatio11, ivRatio34, ivRatio35, ivRatio916, ivRatioMovie,
                    ivRecordVideo, ivReduction, ivSetting, ivShutterSpeed, ivSwitchCamera,
                    ivTakePic, ivTimer, ivUpdateRedPoint, ivVideoPause, ivVideoScreenshot,
                    levelIndicator, livePhotoCaptureLoading, livePhotoProcessingOverlay,
                    llColorTemperatureTone, llExposureCompensation, llFlash, llFrameWatermark,
                    llGrid, llIso, llLevel, llLivePhotoToggle, llManualFocus, llMore,
                    llNoPreviewTip, llParamSetting, llResolutionFps, llShutterSpeed, llTimer,
                    llTimerPlaceholder, lvAddEquipment, modeSectorPopupBottomMask,
                    modeSectorPopupContainer, modeSectorPopupOverlay, modeSwitchContainer,
                    multiLensZoomView, newbieGuide, parameterSeekbarLl, previewView, rootContainer,
                    separator, settingsFirstRow, settingsPanelContainer, settingsPanelOverlay,
                    settingsSecondRow, settingsThirdRow, tooltipBubble, tvColorTempValue,
                    tvCountdown, tvDebugCommand, tvExposureValue, tvFlash, tvFps, tvFrameWatermark,
                    tvGrid, tvIsoValue, tvLevel, tvManualFocusValue, tvModeLive, tvModePhoto,
                    tvModeVideo, tvMore, tvRecordingTime, tvResolution, tvShutterValue, tvTimer,
                    viewTest, watermarkGuide);
        }
        // Runs only after a break. getResourceName turns the recorded ID into its full resource
        // name in the form package:type/entry, for example <package>:id/settings_second_row, so
        // the message points at the XML ID rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws rather than returning null, so bind and both inflate methods either return a
        // fully populated binding or fail. Callers never receive a partially filled object.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
