/*
 * Holds typed references to the child views of one inflated item_device_swipe layout, whose root
 * is a SwipeRevealLayout, so callers avoid repeated lookups. Both inflate overloads inflate the
 * layout and pass its root to bind. bind can also be called on a view inflated elsewhere. bind
 * resolves each required child in a fixed order and builds the instance through the private
 * constructor only when every lookup succeeds. The first child that is absent ends the search with
 * a NullPointerException naming that id, so an instance never has a null field.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.melravel.reefcolor.R;

public final class ItemDeviceSwipeBinding implements ViewBinding {
  /**
   * The root of the inflated layout, returned by getRoot. bind fills it from the same cast as
   * swipeLayout, so both fields refer to one object.
   */
  @NonNull
  private final SwipeRevealLayout rootView;

  @NonNull
  public final AppCompatTextView btnRemove;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FrameLayout deleteLayout;

  @NonNull
  public final AppCompatTextView deviceId;

  @NonNull
  public final AppCompatTextView deviceName;

  @NonNull
  public final AppCompatTextView deviceStatus;

  @NonNull
  public final AppCompatTextView deviceSubName;

  @NonNull
  public final AppCompatTextView firmwareBadge;

  @NonNull
  public final AppCompatImageView iv;

  /**
   * Not looked up by id: bind casts the root view itself to fill this.
   */
  @NonNull
  public final SwipeRevealLayout swipeLayout;

  @NonNull
  public final AppCompatTextView tvDetail;

  private ItemDeviceSwipeBinding(@NonNull SwipeRevealLayout rootView,
      @NonNull AppCompatTextView btnRemove, @NonNull ConstraintLayout contentLayout,
      @NonNull FrameLayout deleteLayout, @NonNull AppCompatTextView deviceId,
      @NonNull AppCompatTextView deviceName, @NonNull AppCompatTextView deviceStatus,
      @NonNull AppCompatTextView deviceSubName, @NonNull AppCompatTextView firmwareBadge,
      @NonNull AppCompatImageView iv, @NonNull SwipeRevealLayout swipeLayout,
      @NonNull AppCompatTextView tvDetail) {
    this.rootView = rootView;
    this.btnRemove = btnRemove;
    this.contentLayout = contentLayout;
    this.deleteLayout = deleteLayout;
    this.deviceId = deviceId;
    this.deviceName = deviceName;
    this.deviceStatus = deviceStatus;
    this.deviceSubName = deviceSubName;
    this.firmwareBadge = firmwareBadge;
    this.iv = iv;
    this.swipeLayout = swipeLayout;
    this.tvDetail = tvDetail;
  }

  @Override
  @NonNull
  public SwipeRevealLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root takes no layout params from a container and stays
   * detached until the caller adds it.
   */
  @NonNull
  public static ItemDeviceSwipeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceSwipeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, so bind
    // always receives the SwipeRevealLayout. Attaching is then done by hand, which means parent
    // must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_device_swipe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceSwipeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labelled block to the error path below, with id still
    // holding the id that was not found. Reaching the return at the end is the only success path.
    missingId: {
      id = R.id.btnRemove;
      AppCompatTextView btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.deleteLayout;
      FrameLayout deleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteLayout == null) {
        break missingId;
      }

      id = R.id.device_id;
      AppCompatTextView deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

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

      id = R.id.firmwareBadge;
      AppCompatTextView firmwareBadge = ViewBindings.findChildViewById(rootView, id);
      if (firmwareBadge == null) {
        break missingId;
      }

      id = R.id.iv;
      AppCompatImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      // Cast rather than searched for, because findChildViewById looks only beneath the root. A
      // root of another type throws ClassCastException here instead of the missing-view error.
      SwipeRevealLayout swipeLayout = (SwipeRevealLayout) rootView;

      id = R.id.tvDetail;
      AppCompatTextView tvDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail == null) {
        break missingId;
      }

      return new ItemDeviceSwipeBinding((SwipeRevealLayout) rootView, btnRemove, contentLayout,
          deleteLayout, deviceId, deviceName, deviceStatus, deviceSubName, firmwareBadge, iv,
          swipeLayout, tvDetail);
    }
    // Reached only through a break. For example, if btnRemove and contentLayout are found but
    // deleteLayout is not, id still equals R.id.deleteLayout, and its full resource name goes into
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
