/*
 * Wraps the inflated light_settings_popup layout and holds typed references to its buttons,
 * sliders, groups, labels, wheel view and device row. Both inflate overloads end in bind, which
 * looks up every required child by ID in a fixed order before the private constructor stores them.
 * All 23 lookups must succeed before any object is built, so a caller gets either a binding whose
 * fields are all non-null or a NullPointerException naming the first absent ID. The binding keeps
 * no state besides these final references into the view tree it was bound to.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;
import com.melravel.reefcolor.camera.ui.ColorTemperatureSlider;
import com.melravel.reefcolor.camera.ui.HorizontalWheelView;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private.
 */
public final class LightSettingsPopupBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the root to ConstraintLayout, so it is
   * always that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnBrightnessReset;

  @NonNull
  public final AppCompatImageButton btnColorTempCold;

  @NonNull
  public final AppCompatImageButton btnColorTempMedium;

  @NonNull
  public final AppCompatImageButton btnColorTempWarm;

  @NonNull
  public final AppCompatButton btnFillLight;

  @NonNull
  public final AppCompatButton btnFlashBrightnessReset;

  @NonNull
  public final AppCompatButton btnFlashLight;

  @NonNull
  public final AppCompatButton btnFlashTimeReset;

  @NonNull
  public final LinearLayout colorTempSegment;

  @NonNull
  public final ColorTemperatureSlider colorTemperatureSliderBrightness;

  @NonNull
  public final ColorTemperatureSlider colorTemperatureSliderFlashBrightness;

  @NonNull
  public final FrameLayout fillBrightnessSliderBg;

  /**
   * A ConstraintLayout Group holds no children of its own; changing its visibility applies to
   * every view whose ID it references in the layout, so one call shows or hides that whole set.
   */
  @NonNull
  public final Group fillLightPanel;

  @NonNull
  public final FrameLayout flashBrightnessSliderBg;

  /**
   * Works like fillLightPanel, for the set of views this Group references.
   */
  @NonNull
  public final Group flashLightPanel;

  @NonNull
  public final AppCompatImageView flashlightDeviceIcon;

  @NonNull
  public final AppCompatTextView flashlightDeviceMac;

  @NonNull
  public final RelativeLayout flashlightDeviceSwitchBtn;

  @NonNull
  public final HorizontalWheelView horizontalWheelFlashTime;

  @NonNull
  public final AppCompatTextView tvColorTempLabel;

  @NonNull
  public final AppCompatTextView tvFillBrightnessLabel;

  @NonNull
  public final AppCompatTextView tvFlashBrightnessLabel;

  @NonNull
  public final AppCompatTextView tvFlashTimeLabel;

  /**
   * Receives the views bind has already found, in the same order as the fields; it stores them and
   * checks nothing itself, relying on bind for non-null values.
   */
  private LightSettingsPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnBrightnessReset, @NonNull AppCompatImageButton btnColorTempCold,
      @NonNull AppCompatImageButton btnColorTempMedium,
      @NonNull AppCompatImageButton btnColorTempWarm, @NonNull AppCompatButton btnFillLight,
      @NonNull AppCompatButton btnFlashBrightnessReset, @NonNull AppCompatButton btnFlashLight,
      @NonNull AppCompatButton btnFlashTimeReset, @NonNull LinearLayout colorTempSegment,
      @NonNull ColorTemperatureSlider colorTemperatureSliderBrightness,
      @NonNull ColorTemperatureSlider colorTemperatureSliderFlashBrightness,
      @NonNull FrameLayout fillBrightnessSliderBg, @NonNull Group fillLightPanel,
      @NonNull FrameLayout flashBrightnessSliderBg, @NonNull Group flashLightPanel,
      @NonNull AppCompatImageView flashlightDeviceIcon,
      @NonNull AppCompatTextView flashlightDeviceMac,
      @NonNull RelativeLayout flashlightDeviceSwitchBtn,
      @NonNull HorizontalWheelView horizontalWheelFlashTime,
      @NonNull AppCompatTextView tvColorTempLabel,
      @NonNull AppCompatTextView tvFillBrightnessLabel,
      @NonNull AppCompatTextView tvFlashBrightnessLabel,
      @NonNull AppCompatTextView tvFlashTimeLabel) {
    this.rootView = rootView;
    this.btnBrightnessReset = btnBrightnessReset;
    this.btnColorTempCold = btnColorTempCold;
    this.btnColorTempMedium = btnColorTempMedium;
    this.btnColorTempWarm = btnColorTempWarm;
    this.btnFillLight = btnFillLight;
    this.btnFlashBrightnessReset = btnFlashBrightnessReset;
    this.btnFlashLight = btnFlashLight;
    this.btnFlashTimeReset = btnFlashTimeReset;
    this.colorTempSegment = colorTempSegment;
    this.colorTemperatureSliderBrightness = colorTemperatureSliderBrightness;
    this.colorTemperatureSliderFlashBrightness = colorTemperatureSliderFlashBrightness;
    this.fillBrightnessSliderBg = fillBrightnessSliderBg;
    this.fillLightPanel = fillLightPanel;
    this.flashBrightnessSliderBg = flashBrightnessSliderBg;
    this.flashLightPanel = flashLightPanel;
    this.flashlightDeviceIcon = flashlightDeviceIcon;
    this.flashlightDeviceMac = flashlightDeviceMac;
    this.flashlightDeviceSwitchBtn = flashlightDeviceSwitchBtn;
    this.horizontalWheelFlashTime = horizontalWheelFlashTime;
    this.tvColorTempLabel = tvColorTempLabel;
    this.tvFillBrightnessLabel = tvFillBrightnessLabel;
    this.tvFlashBrightnessLabel = tvFlashBrightnessLabel;
    this.tvFlashTimeLabel = tvFlashTimeLabel;
  }

  /**
   * Returns the same ConstraintLayout that was passed to bind, which is the view a caller adds to
   * a window or container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching; with a null parent, LayoutInflater does not apply
   * the layout_ attributes of the layout's root element.
   */
  @NonNull
  public static LightSettingsPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightSettingsPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout's own root rather than
    // parent; parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.light_settings_popup, parent, false);
    // Attaching is done by hand after inflation, so parent must be non-null whenever
    // attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also accepts a view inflated elsewhere from this layout; it must be a ConstraintLayout with
   * every listed ID among its descendants.
   */
  @NonNull
  public static LightSettingsPopupBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // id is set before each lookup, so when a lookup returns null and break jumps past the return,
    // id still holds the ID that failed; checks run in field order and later views are not looked
    // up.
    missingId: {
      id = R.id.btn_brightness_reset;
      // ViewBindings.findChildViewById searches the root's children and their subtrees, so a view
      // nested deeper is still found, but the root's own ID never matches.
      AppCompatButton btnBrightnessReset = ViewBindings.findChildViewById(rootView, id);
      if (btnBrightnessReset == null) {
        break missingId;
      }

      id = R.id.btn_color_temp_cold;
      AppCompatImageButton btnColorTempCold = ViewBindings.findChildViewById(rootView, id);
      // Example: if btn_brightness_reset exists but btn_color_temp_cold does not, this break
      // leaves id as R.id.btn_color_temp_cold and the thrown message ends with that resource's
      // name.
      if (btnColorTempCold == null) {
        break missingId;
      }

      id = R.id.btn_color_temp_medium;
      AppCompatImageButton btnColorTempMedium = ViewBindings.findChildViewById(rootView, id);
      if (btnColorTempMedium == null) {
        break missingId;
      }

      id = R.id.btn_color_temp_warm;
      AppCompatImageButton btnColorTempWarm = ViewBindings.findChildViewById(rootView, id);
      if (btnColorTempWarm == null) {
        break missingId;
      }

      id = R.id.btn_fill_light;
      AppCompatButton btnFillLight = ViewBindings.findChildViewById(rootView, id);
      if (btnFillLight == null) {
        break missingId;
      }

      id = R.id.btn_flash_brightness_reset;
      AppCompatButton btnFlashBrightnessReset = ViewBindings.findChildViewById(rootView, id);
      if (btnFlashBrightnessReset == null) {
        break missingId;
      }

      id = R.id.btn_flash_light;
      AppCompatButton btnFlashLight = ViewBindings.findChildViewById(rootView, id);
      if (btnFlashLight == null) {
        break missingId;
      }

      id = R.id.btn_flash_time_reset;
      AppCompatButton btnFlashTimeReset = ViewBindings.findChildViewById(rootView, id);
      if (btnFlashTimeReset == null) {
        break missingId;
      }

      id = R.id.color_temp_segment;
      LinearLayout colorTempSegment = ViewBindings.findChildViewById(rootView, id);
      if (colorTempSegment == null) {
        break missingId;
      }

      id = R.id.color_temperature_slider_brightness;
      ColorTemperatureSlider colorTemperatureSliderBrightness = ViewBindings.findChildViewById(rootView, id);
      if (colorTemperatureSliderBrightness == null) {
        break missingId;
      }

      id = R.id.color_temperature_slider_flash_brightness;
      ColorTemperatureSlider colorTemperatureSliderFlashBrightness = ViewBindings.findChildViewById(rootView, id);
      if (colorTemperatureSliderFlashBrightness == null) {
        break missingId;
      }

      id = R.id.fill_brightness_slider_bg;
      FrameLayout fillBrightnessSliderBg = ViewBindings.findChildViewById(rootView, id);
      if (fillBrightnessSliderBg == null) {
        break missingId;
      }

      id = R.id.fill_light_panel;
      // A Group is looked up by ID like any other view and must be present too.
      Group fillLightPanel = ViewBindings.findChildViewById(rootView, id);
      if (fillLightPanel == null) {
        break missingId;
      }

      id = R.id.flash_brightness_slider_bg;
      FrameLayout flashBrightnessSliderBg = ViewBindings.findChildViewById(rootView, id);
      if (flashBrightnessSliderBg == null) {
        break missingId;
      }

      id = R.id.flash_light_panel;
      Group flashLightPanel = ViewBindings.findChildViewById(rootView, id);
      if (flashLightPanel == null) {
        break missingId;
      }

      id = R.id.flashlight_device_icon;
      AppCompatImageView flashlightDeviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (flashlightDeviceIcon == null) {
        break missingId;
      }

      id = R.id.flashlight_device_mac;
      AppCompatTextView flashlightDeviceMac = ViewBindings.findChildViewById(rootView, id);
      if (flashlightDeviceMac == null) {
        break missingId;
      }

      id = R.id.flashlight_device_switch_btn;
      RelativeLayout flashlightDeviceSwitchBtn = ViewBindings.findChildViewById(rootView, id);
      if (flashlightDeviceSwitchBtn == null) {
        break missingId;
      }

      id = R.id.horizontal_wheel_flash_time;
      // HorizontalWheelView and ColorTemperatureSlider are custom view types; the lookup only
      // needs a view with this ID, and the assignment relies on it being of the declared type.
      HorizontalWheelView horizontalWheelFlashTime = ViewBindings.findChildViewById(rootView, id);
      if (horizontalWheelFlashTime == null) {
        break missingId;
      }

      id = R.id.tvColorTempLabel;
      AppCompatTextView tvColorTempLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvColorTempLabel == null) {
        break missingId;
      }

      id = R.id.tv_fill_brightness_label;
      AppCompatTextView tvFillBrightnessLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFillBrightnessLabel == null) {
        break missingId;
      }

      id = R.id.tv_flash_brightness_label;
      AppCompatTextView tvFlashBrightnessLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFlashBrightnessLabel == null) {
        break missingId;
      }

      id = R.id.tv_flash_time_label;
      AppCompatTextView tvFlashTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFlashTimeLabel == null) {
        break missingId;
      }

      // Reached only when all 23 lookups succeeded; the cast throws ClassCastException if the root
      // is some other view type.
      return new LightSettingsPopupBinding((ConstraintLayout) rootView, btnBrightnessReset,
          btnColorTempCold, btnColorTempMedium, btnColorTempWarm, btnFillLight,
          btnFlashBrightnessReset, btnFlashLight, btnFlashTimeReset, colorTempSegment,
          colorTemperatureSliderBrightness, colorTemperatureSliderFlashBrightness,
          fillBrightnessSliderBg, fillLightPanel, flashBrightnessSliderBg, flashLightPanel,
          flashlightDeviceIcon, flashlightDeviceMac, flashlightDeviceSwitchBtn,
          horizontalWheelFlashTime, tvColorTempLabel, tvFillBrightnessLabel, tvFlashBrightnessLabel,
          tvFlashTimeLabel);
    }
    // getResourceName turns the integer ID into its full name in the form package:id/entry, which
    // can be matched to the layout, and throws Resources.NotFoundException if these resources do
    // not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a partly filled binding; the message is the fixed
    // prefix followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
