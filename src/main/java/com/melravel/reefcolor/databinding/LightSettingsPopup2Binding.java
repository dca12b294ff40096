/*
 * Wraps the light settings popup: a ConstraintLayout root holding three ArcSeekBars, four
 * AppCompatImageViews, a BatteryView, a LottieAnimationView, a LightSettingsDebugCircleView and
 * two plain views. inflate builds the layout detached and optionally attaches it. bind then
 * resolves all twelve children by id in a fixed order and stores them through the private
 * constructor. Any missing child aborts binding with a NullPointerException naming its resource,
 * so callers either get every field set or no binding at all.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.melravel.reefcolor.R;
import com.melravel.reefcolor.ui.components.ArcSeekBar;
import com.melravel.reefcolor.ui.components.BatteryView;
import com.melravel.reefcolor.ui.components.LightSettingsDebugCircleView;

/**
 * Binding for light settings popup2 layout.
 */
public final class LightSettingsPopup2Binding implements ViewBinding {
  /**
   * Kept private and returned only by getRoot; unlike the item bindings, no public field
   * duplicates it.
   */
  @NonNull private final ConstraintLayout rootView;

  /**
   * Each public field is final and set once in the constructor, so a binding keeps the views found
   * at bind time; a newly inflated layout needs a new binding.
   */
  @NonNull public final ArcSeekBar arcBrightness;
  @NonNull public final ArcSeekBar arcColorTemp;
  @NonNull public final ArcSeekBar arcFlash;
  @NonNull public final AppCompatImageView btnFocusMode;
  @NonNull public final AppCompatImageView btnMultiDeviceControl;
  @NonNull public final AppCompatImageView btnPower;
  @NonNull public final BatteryView ivBattery;
  @NonNull public final AppCompatImageView ivColorTemperatureOverlay;
  /**
   * Because findChildViewById is generic, assigning its result here casts to LottieAnimationView,
   * so a view of another class under this id fails with ClassCastException.
   */
  @NonNull public final LottieAnimationView ivLightPreview;
  @NonNull public final LightSettingsDebugCircleView viewDebugCircles;
  /**
   * Declared as plain View, so a view of any type with this id satisfies the binding.
   */
  @NonNull public final View viewLightPreviewRing;
  @NonNull public final View viewZoomLight;

  /**
   * Shortcut for a detached popup: no parent is given and nothing is attached.
   */
  @NonNull public static LightSettingsPopup2Binding inflate(@NonNull LayoutInflater inflater) {
    return LightSettingsPopup2Binding.inflate(inflater, null, false);
  }

  @NonNull
  public static LightSettingsPopup2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the returned view the popup root, which bind needs to cast to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.light_settings_popup2, parent, false);
    // This code dereferences parent only inside this branch, when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return LightSettingsPopup2Binding.bind(root);
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Stores the references as given without checks; bind is the only caller and has already
   * rejected nulls.
   */
  private LightSettingsPopup2Binding(@NonNull ConstraintLayout rootView, @NonNull ArcSeekBar arcBrightness,
      @NonNull ArcSeekBar arcColorTemp, @NonNull ArcSeekBar arcFlash, @NonNull AppCompatImageView btnFocusMode,
      @NonNull AppCompatImageView btnMultiDeviceControl, @NonNull AppCompatImageView btnPower,
      @NonNull BatteryView ivBattery, @NonNull AppCompatImageView ivColorTemperatureOverlay,
      @NonNull LottieAnimationView ivLightPreview, @NonNull LightSettingsDebugCircleView viewDebugCircles,
      @NonNull View viewLightPreviewRing, @NonNull View viewZoomLight) {
    this.rootView = rootView;
    this.arcBrightness = arcBrightness;
    this.arcColorTemp = arcColorTemp;
    this.arcFlash = arcFlash;
    this.btnFocusMode = btnFocusMode;
    this.btnMultiDeviceControl = btnMultiDeviceControl;
    this.btnPower = btnPower;
    this.ivBattery = ivBattery;
    this.ivColorTemperatureOverlay = ivColorTemperatureOverlay;
    this.ivLightPreview = ivLightPreview;
    this.viewDebugCircles = viewDebugCircles;
    this.viewLightPreviewRing = viewLightPreviewRing;
    this.viewZoomLight = viewZoomLight;
  }

  @NonNull
  public static LightSettingsPopup2Binding bind(@NonNull View rootView) {
    // Children are checked in this fixed sequence; for example, if both arc_flash and btn_power
    // were absent, the message would name arc_flash because its check runs first.
    int id = R.id.arc_brightness;
    ArcSeekBar arcBrightness = ViewBindings.findChildViewById(rootView, id);
    if (arcBrightness == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    id = R.id.arc_color_temp;
    ArcSeekBar arcColorTemp = ViewBindings.findChildViewById(rootView, id);
    if (arcColorTemp == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    id = R.id.arc_flash;
    ArcSeekBar arcFlash = ViewBindings.findChildViewById(rootView, id);
    if (arcFlash == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    id = R.id.btn_focus_mode;
    AppCompatImageView btnFocusMode = ViewBindings.findChildViewById(rootView, id);
    if (btnFocusMode == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    id = R.id.btn_multi_device_control;
    AppCompatImageView btnMultiDeviceControl = ViewBindings.findChildViewById(rootView, id);
    if (btnMultiDeviceControl == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    id = R.id.btn_power;
    AppCompatImageView btnPower = ViewBindings.findChildViewById(rootView, id);
    if (btnPower == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    // The field name starts with iv but its type is BatteryView, so the layout must place that
    // view class under this id.
    id = R.id.iv_battery;
    BatteryView ivBattery = ViewBindings.findChildViewById(rootView, id);
    if (ivBattery == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    id = R.id.iv_color_temperature_overlay;
    AppCompatImageView ivColorTemperatureOverlay = ViewBindings.findChildViewById(rootView, id);
    if (ivColorTemperatureOverlay == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    id = R.id.iv_light_preview;
    LottieAnimationView ivLightPreview = ViewBindings.findChildViewById(rootView, id);
    if (ivLightPreview == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    id = R.id.view_debug_circles;
    LightSettingsDebugCircleView viewDebugCircles = ViewBindings.findChildViewById(rootView, id);
    if (viewDebugCircles == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    id = R.id.view_light_preview_ring;
    View viewLightPreviewRing = ViewBindings.findChildViewById(rootView, id);
    if (viewLightPreviewRing == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    id = R.id.view_zoom_light;
    View viewZoomLight = ViewBindings.findChildViewById(rootView, id);
    if (viewZoomLight == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    // The ConstraintLayout cast runs only after all twelve lookups succeed. The argument order
    // must match the constructor's parameters, because three arguments share the ArcSeekBar type
    // and four share AppCompatImageView, so a swap would still compile.
    return new LightSettingsPopup2Binding((ConstraintLayout) rootView, arcBrightness, arcColorTemp, arcFlash, btnFocusMode,
        btnMultiDeviceControl, btnPower, ivBattery, ivColorTemperatureOverlay, ivLightPreview, viewDebugCircles,
        viewLightPreviewRing, viewZoomLight);
  }
}
