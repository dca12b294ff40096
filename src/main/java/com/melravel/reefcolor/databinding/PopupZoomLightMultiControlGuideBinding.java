/*
 * Holds typed references to the views of the popup_zoom_light_multi_control_guide layout. These
 * are two text views used as enable and disable buttons, a device row with an image, a name and an
 * indicator, and title and content texts. inflate builds the tree and passes its root to bind.
 * bind looks up each child by id in a fixed order and either returns a binding whose fields are
 * all non-null or throws, naming the first absent id.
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

public final class PopupZoomLightMultiControlGuideBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView btnDisable;

  @NonNull
  public final AppCompatTextView btnEnable;

  @NonNull
  public final AppCompatImageView ivDevice;

  @NonNull
  public final ConstraintLayout layoutDevice;

  @NonNull
  public final AppCompatTextView tvContent;

  @NonNull
  public final AppCompatTextView tvDeviceName;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final View viewIndicator;

  private PopupZoomLightMultiControlGuideBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView btnDisable, @NonNull AppCompatTextView btnEnable,
      @NonNull AppCompatImageView ivDevice, @NonNull ConstraintLayout layoutDevice,
      @NonNull AppCompatTextView tvContent, @NonNull AppCompatTextView tvDeviceName,
      @NonNull AppCompatTextView tvTitle, @NonNull View viewIndicator) {
    this.rootView = rootView;
    this.btnDisable = btnDisable;
    this.btnEnable = btnEnable;
    this.ivDevice = ivDevice;
    this.layoutDevice = layoutDevice;
    this.tvContent = tvContent;
    this.tvDeviceName = tvDeviceName;
    this.tvTitle = tvTitle;
    this.viewIndicator = viewIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupZoomLightMultiControlGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the result is a detached tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupZoomLightMultiControlGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root is attached below only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.popup_zoom_light_multi_control_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupZoomLightMultiControlGuideBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.btn_disable;
      AppCompatTextView btnDisable = ViewBindings.findChildViewById(rootView, id);
      if (btnDisable == null) {
        break missingId;
      }

      id = R.id.btn_enable;
      AppCompatTextView btnEnable = ViewBindings.findChildViewById(rootView, id);
      if (btnEnable == null) {
        break missingId;
      }

      id = R.id.iv_device;
      AppCompatImageView ivDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivDevice == null) {
        break missingId;
      }

      // Lookups search from the root, so ivDevice, tvDeviceName and viewIndicator are found
      // whether they sit inside this layout or beside it.
      id = R.id.layout_device;
      ConstraintLayout layoutDevice = ViewBindings.findChildViewById(rootView, id);
      if (layoutDevice == null) {
        break missingId;
      }

      id = R.id.tv_content;
      AppCompatTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      AppCompatTextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_indicator;
      View viewIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewIndicator == null) {
        break missingId;
      }

      return new PopupZoomLightMultiControlGuideBinding((ConstraintLayout) rootView, btnDisable,
          btnEnable, ivDevice, layoutDevice, tvContent, tvDeviceName, tvTitle, viewIndicator);
    }
    // Example: if only view_indicator is absent, the seven earlier lookups pass, id holds
    // R.id.view_indicator, and the message ends with that entry's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
