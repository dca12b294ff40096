/*
 * Holds typed references to the five named children of one inflated item_filter layout, whose root
 * is a ConstraintLayout. The inflate overloads inflate the layout and hand its root to bind. bind
 * finds each child in turn and constructs the binding only after all of them are found. The first
 * child that is missing stops the search with a NullPointerException carrying that child's
 * resource name.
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

import com.melravel.reefcolor.R;

public final class ItemFilterBinding implements ViewBinding {
  /**
   * The layout's root, exposed through getRoot with its concrete ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout filterInnerContainer;

  @NonNull
  public final AppCompatImageView ivFilterPreview;

  @NonNull
  public final AppCompatImageView ivSettingIcon;

  @NonNull
  public final FrameLayout specialBadgeContainer;

  @NonNull
  public final AppCompatTextView tvFilterName;

  private ItemFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout filterInnerContainer, @NonNull AppCompatImageView ivFilterPreview,
      @NonNull AppCompatImageView ivSettingIcon, @NonNull FrameLayout specialBadgeContainer,
      @NonNull AppCompatTextView tvFilterName) {
    this.rootView = rootView;
    this.filterInnerContainer = filterInnerContainer;
    this.ivFilterPreview = ivFilterPreview;
    this.ivSettingIcon = ivSettingIcon;
    this.specialBadgeContainer = specialBadgeContainer;
    this.tvFilterName = tvFilterName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment.
   */
  @NonNull
  public static ItemFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout root itself. The manual addView then
    // attaches it when asked, which requires a non-null parent in that case.
    View root = inflater.inflate(R.layout.item_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFilterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run in the listed order, so if both ivSettingIcon and tvFilterName are absent, the
    // exception names ivSettingIcon because it is reached first.
    missingId: {
      id = R.id.filterInnerContainer;
      FrameLayout filterInnerContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterInnerContainer == null) {
        break missingId;
      }

      id = R.id.ivFilterPreview;
      AppCompatImageView ivFilterPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivFilterPreview == null) {
        break missingId;
      }

      id = R.id.ivSettingIcon;
      AppCompatImageView ivSettingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSettingIcon == null) {
        break missingId;
      }

      id = R.id.specialBadgeContainer;
      FrameLayout specialBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (specialBadgeContainer == null) {
        break missingId;
      }

      id = R.id.tvFilterName;
      AppCompatTextView tvFilterName = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterName == null) {
        break missingId;
      }

      // The root is cast, not searched for. A root that is not a ConstraintLayout fails with
      // ClassCastException rather than the missing-view error.
      return new ItemFilterBinding((ConstraintLayout) rootView, filterInnerContainer,
          ivFilterPreview, ivSettingIcon, specialBadgeContainer, tvFilterName);
    }
    // getResourceName turns the numeric id recorded at the failing step into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
