/*
 * Wraps a light-device card item whose root is a LinearLayout, giving typed access to its icon and
 * label. Either inflate overload inflates the layout detached, optionally adds it to the parent,
 * then hands the root to bind. bind casts the root and requires both children by id. A missing
 * child stops binding with a NullPointerException naming that id.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;

/**
 * Binding for light type device card item.
 */
public final class ItemLightTypeDeviceBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout as rootView; bind supplies the root for both arguments.
   */
  @NonNull public final LinearLayout cardLightDevice;
  @NonNull public final ImageView ivLightDevice;
  @NonNull public final TextView tvLightDevice;

  /**
   * With a null parent, the root's layout_ attributes have no container to produce LayoutParams
   * from until the view is added somewhere.
   */
  @NonNull public static ItemLightTypeDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return ItemLightTypeDeviceBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLightTypeDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_light_type_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ItemLightTypeDeviceBinding.bind(root);
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  private ItemLightTypeDeviceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout cardLightDevice,
      @NonNull ImageView ivLightDevice, @NonNull TextView tvLightDevice) {
    this.rootView = rootView;
    this.cardLightDevice = cardLightDevice;
    this.ivLightDevice = ivLightDevice;
    this.tvLightDevice = tvLightDevice;
  }

  @NonNull
  public static ItemLightTypeDeviceBinding bind(@NonNull View rootView) {
    LinearLayout cardLightDevice = (LinearLayout) rootView;

    int id = R.id.iv_light_device;
    ImageView ivLightDevice = ViewBindings.findChildViewById(rootView, id);
    if (ivLightDevice == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    // Checked only after the icon was found; lookups run in order, and the first missing view ends
    // binding.
    id = R.id.tv_light_device;
    TextView tvLightDevice = ViewBindings.findChildViewById(rootView, id);
    if (tvLightDevice == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    return new ItemLightTypeDeviceBinding(cardLightDevice, cardLightDevice, ivLightDevice, tvLightDevice);
  }
}
