/*
 * Wraps the popup_light_type_selection layout, a LinearLayout root with a title, a
 * HorizontalScrollView and a LinearLayout container, along the same inflate-then-bind path. bind
 * checks light_device_container, light_device_scroll and tv_title in that order. It returns a
 * binding only when all three exist, and otherwise throws naming the first one absent.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;

public final class PopupLightTypeSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lightDeviceContainer;

  @NonNull
  public final HorizontalScrollView lightDeviceScroll;

  @NonNull
  public final TextView tvTitle;

  private PopupLightTypeSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout lightDeviceContainer,
      @NonNull HorizontalScrollView lightDeviceScroll, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.lightDeviceContainer = lightDeviceContainer;
    this.lightDeviceScroll = lightDeviceScroll;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupLightTypeSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupLightTypeSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with the parent for layout params only; addView below does the attaching and needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.popup_light_type_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupLightTypeSelectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks out with id still set to that view's id, so the exception below names
    // the first missing view in the order above.
    missingId: {
      id = R.id.light_device_container;
      LinearLayout lightDeviceContainer = ViewBindings.findChildViewById(rootView, id);
      if (lightDeviceContainer == null) {
        break missingId;
      }

      id = R.id.light_device_scroll;
      HorizontalScrollView lightDeviceScroll = ViewBindings.findChildViewById(rootView, id);
      if (lightDeviceScroll == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed, otherwise a ClassCastException
      // is thrown even when all three children were found.
      return new PopupLightTypeSelectionBinding((LinearLayout) rootView, lightDeviceContainer,
          lightDeviceScroll, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
