/*
 * Wraps a tooltip bubble whose LinearLayout root holds an icon and a text view. Callers get an
 * instance from inflate or, for an existing view, directly from bind. Both paths require the two
 * children by id and keep the root only behind getRoot.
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
 * Binding for tooltip bubble layout.
 */
public final class LayoutTooltipBubbleBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final ImageView ivTooltipIcon;
  @NonNull public final TextView tvTooltipText;

  @NonNull public static LayoutTooltipBubbleBinding inflate(@NonNull LayoutInflater inflater) {
    return LayoutTooltipBubbleBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTooltipBubbleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The third argument is always false, so inflate returns the bubble root; attachToParent is
    // honoured by the explicit addView afterwards.
    View root = inflater.inflate(R.layout.layout_tooltip_bubble, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return LayoutTooltipBubbleBinding.bind(root);
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  private LayoutTooltipBubbleBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivTooltipIcon,
      @NonNull TextView tvTooltipText) {
    this.rootView = rootView;
    this.ivTooltipIcon = ivTooltipIcon;
    this.tvTooltipText = tvTooltipText;
  }

  @NonNull
  public static LayoutTooltipBubbleBinding bind(@NonNull View rootView) {
    // Lookups run icon first, then text; the first absent id stops binding, so a layout missing
    // both reports only the icon.
    int id = R.id.iv_tooltip_icon;
    ImageView ivTooltipIcon = ViewBindings.findChildViewById(rootView, id);
    if (ivTooltipIcon == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    id = R.id.tv_tooltip_text;
    TextView tvTooltipText = ViewBindings.findChildViewById(rootView, id);
    if (tvTooltipText == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    // The cast happens last, so a root that is not a LinearLayout fails here with
    // ClassCastException even when both children are present.
    return new LayoutTooltipBubbleBinding((LinearLayout) rootView, ivTooltipIcon, tvTooltipText);
  }
}
