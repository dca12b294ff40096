/*
 * Binds the item_connect_bluetooth layout, which holds four text views and one image view under a
 * ConstraintLayout root. inflate produces the view tree and hands its root to bind. bind looks up
 * the five children by id in field order and constructs the binding only when all are present; the
 * first absent id ends the process with a NullPointerException.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;

public final class ItemConnectBluetoothBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView deviceName;

  @NonNull
  public final AppCompatTextView deviceStatus;

  @NonNull
  public final AppCompatTextView deviceSubName;

  @NonNull
  public final AppCompatImageView iv;

  @NonNull
  public final AppCompatTextView tvDetail;

  /**
   * Reachable only through bind, which guarantees five non-null views.
   */
  private ItemConnectBluetoothBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView deviceName, @NonNull AppCompatTextView deviceStatus,
      @NonNull AppCompatTextView deviceSubName, @NonNull AppCompatImageView iv,
      @NonNull AppCompatTextView tvDetail) {
    this.rootView = rootView;
    this.deviceName = deviceName;
    this.deviceStatus = deviceStatus;
    this.deviceSubName = deviceSubName;
    this.iv = iv;
    this.tvDetail = tvDetail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConnectBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConnectBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false builds the root's layout params for parent without attaching it,
    // and keeps the returned view the inflated root so bind can search it.
    View root = inflater.inflate(R.layout.item_connect_bluetooth, parent, false);
    // Attaching happens here only when asked; attachToParent true with a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConnectBluetoothBinding bind(@NonNull View rootView) {
    int id;
    // Checks stop at the first missing view; with both iv and tv_detail absent, the message names
    // iv, since iv is looked up first.
    missingId: {
      id = R.id.device_name;
      AppCompatTextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.device_status;
      AppCompatTextView deviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatus == null) {
        break missingId;
      }

      id = R.id.device_sub_name;
      AppCompatTextView deviceSubName = ViewBindings.findChildViewById(rootView, id);
      if (deviceSubName == null) {
        break missingId;
      }

      id = R.id.iv;
      AppCompatImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.tv_detail;
      AppCompatTextView tvDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here; any other root class throws ClassCastException
      // rather than the missing-view exception.
      return new ItemConnectBluetoothBinding((ConstraintLayout) rootView, deviceName, deviceStatus,
          deviceSubName, iv, tvDetail);
    }
    // id still holds the failed lookup, so a missing device_status gives
    // "com.melravel.reefcolor:id/device_status".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
