/*
 * Binds the device_detail_activity layout, turning its ConstraintLayout root and sixteen required
 * children into typed public fields. Inflation goes through the two inflate overloads into bind,
 * which looks the children up one at a time and stops at the first absent id. No holder exists
 * unless all sixteen lookups succeed, so code using the fields never sees a null. Eight children
 * are LinearLayouts, two are AppCompatImageViews and six are AppCompatTextViews.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;

public final class DeviceDetailActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout flashLightLl;

  @NonNull
  public final LinearLayout fnKeyLl;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final LinearLayout settingsContainer;

  @NonNull
  public final LinearLayout shutterSoundLl;

  @NonNull
  public final LinearLayout switchDeviceImageLl;

  @NonNull
  public final LinearLayout tutorialBeginnersLl;

  @NonNull
  public final AppCompatTextView tvFirmwareVersion;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvUpdateTitle;

  @NonNull
  public final AppCompatTextView tvUpgrade;

  @NonNull
  public final AppCompatTextView tvWakeupKey;

  @NonNull
  public final AppCompatTextView txtWheelFunction;

  @NonNull
  public final LinearLayout wakeupKeyLl;

  @NonNull
  public final LinearLayout wheelFunctionLl;

  /**
   * Many parameters share a type, so the argument order in bind must match this list; swapping two
   * LinearLayout arguments would still compile yet point fields at the wrong views.
   */
  private DeviceDetailActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout flashLightLl, @NonNull LinearLayout fnKeyLl,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivIcon,
      @NonNull LinearLayout settingsContainer, @NonNull LinearLayout shutterSoundLl,
      @NonNull LinearLayout switchDeviceImageLl, @NonNull LinearLayout tutorialBeginnersLl,
      @NonNull AppCompatTextView tvFirmwareVersion, @NonNull AppCompatTextView tvTitle,
      @NonNull AppCompatTextView tvUpdateTitle, @NonNull AppCompatTextView tvUpgrade,
      @NonNull AppCompatTextView tvWakeupKey, @NonNull AppCompatTextView txtWheelFunction,
      @NonNull LinearLayout wakeupKeyLl, @NonNull LinearLayout wheelFunctionLl) {
    this.rootView = rootView;
    this.flashLightLl = flashLightLl;
    this.fnKeyLl = fnKeyLl;
    this.ivBack = ivBack;
    this.ivIcon = ivIcon;
    this.settingsContainer = settingsContainer;
    this.shutterSoundLl = shutterSoundLl;
    this.switchDeviceImageLl = switchDeviceImageLl;
    this.tutorialBeginnersLl = tutorialBeginnersLl;
    this.tvFirmwareVersion = tvFirmwareVersion;
    this.tvTitle = tvTitle;
    this.tvUpdateTitle = tvUpdateTitle;
    this.tvUpgrade = tvUpgrade;
    this.tvWakeupKey = tvWakeupKey;
    this.txtWheelFunction = txtWheelFunction;
    this.wakeupKeyLl = wakeupKeyLl;
    this.wheelFunctionLl = wheelFunctionLl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact view passed to bind, so callers that attach it use the same tree the
    // fields point into.
    return rootView;
  }

  @NonNull
  public static DeviceDetailActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and comes back detached,
    // leaving the caller to attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent still lets the inflater build layout params for it, and false keeps the
    // return value the inflated root, which is what bind must search.
    View root = inflater.inflate(R.layout.device_detail_activity, parent, false);
    if (attachToParent) {
      // Attaching happens before bind runs, so if bind then throws, the root stays added to
      // parent; parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDetailActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Lookups follow field order, so when iv_icon and tv_upgrade are both absent the exception
    // names iv_icon, tested fourth, rather than tv_upgrade, tested twelfth.
    missingId: {
      id = R.id.flashLight_ll;
      // findChildViewById searches below rootView and gives null when no view carries the id; a
      // view that has the id but another class throws ClassCastException at this assignment
      // instead of being reported as missing.
      LinearLayout flashLightLl = ViewBindings.findChildViewById(rootView, id);
      if (flashLightLl == null) {
        break missingId;
      }

      id = R.id.fnKey_ll;
      LinearLayout fnKeyLl = ViewBindings.findChildViewById(rootView, id);
      if (fnKeyLl == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      AppCompatImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.settings_container;
      LinearLayout settingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsContainer == null) {
        break missingId;
      }

      id = R.id.shutterSound_ll;
      LinearLayout shutterSoundLl = ViewBindings.findChildViewById(rootView, id);
      if (shutterSoundLl == null) {
        break missingId;
      }

      id = R.id.switch_device_image_ll;
      LinearLayout switchDeviceImageLl = ViewBindings.findChildViewById(rootView, id);
      if (switchDeviceImageLl == null) {
        break missingId;
      }

      id = R.id.tutorialBeginners_ll;
      LinearLayout tutorialBeginnersLl = ViewBindings.findChildViewById(rootView, id);
      if (tutorialBeginnersLl == null) {
        break missingId;
      }

      id = R.id.tv_firmware_version;
      AppCompatTextView tvFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareVersion == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_update_title;
      AppCompatTextView tvUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateTitle == null) {
        break missingId;
      }

      id = R.id.tv_upgrade;
      AppCompatTextView tvUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgrade == null) {
        break missingId;
      }

      id = R.id.tv_wakeup_key;
      AppCompatTextView tvWakeupKey = ViewBindings.findChildViewById(rootView, id);
      if (tvWakeupKey == null) {
        break missingId;
      }

      id = R.id.txt_wheel_function;
      AppCompatTextView txtWheelFunction = ViewBindings.findChildViewById(rootView, id);
      if (txtWheelFunction == null) {
        break missingId;
      }

      id = R.id.wakeupKey_ll;
      LinearLayout wakeupKeyLl = ViewBindings.findChildViewById(rootView, id);
      if (wakeupKeyLl == null) {
        break missingId;
      }

      id = R.id.wheelFunction_ll;
      LinearLayout wheelFunctionLl = ViewBindings.findChildViewById(rootView, id);
      if (wheelFunctionLl == null) {
        break missingId;
      }

      // Requires the layout's root to be a ConstraintLayout; the constructor runs only once every
      // check above has passed.
      return new DeviceDetailActivityBinding((ConstraintLayout) rootView, flashLightLl, fnKeyLl,
          ivBack, ivIcon, settingsContainer, shutterSoundLl, switchDeviceImageLl, tutorialBeginnersLl,
          tvFirmwareVersion, tvTitle, tvUpdateTitle, tvUpgrade, tvWakeupKey, txtWheelFunction,
          wakeupKeyLl, wheelFunctionLl);
    }
    // getResourceName yields "package:type/entry", for example
    // "com.melravel.reefcolor:id/tv_upgrade" if that view is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Binding is all or nothing: a layout variant lacking any one of the sixteen views yields this
    // exception and no partial holder.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
