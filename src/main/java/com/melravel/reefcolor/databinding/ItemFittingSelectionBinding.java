/*
 * Binds one inflated item_fitting_selection layout, rooted at a ConstraintLayout, to typed fields
 * for its background view, preview image and label. The inflate overloads inflate the layout and
 * call bind. bind resolves the three children in order and throws a NullPointerException naming
 * the first id it cannot find.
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

public final class ItemFittingSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so the lookup accepts whatever view class carries this id, and callers
   * get only View methods without a cast.
   */
  @NonNull
  public final View fittingItemBg;

  @NonNull
  public final AppCompatImageView ivFittingPreview;

  @NonNull
  public final AppCompatTextView tvFittingLabel;

  private ItemFittingSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull View fittingItemBg, @NonNull AppCompatImageView ivFittingPreview,
      @NonNull AppCompatTextView tvFittingLabel) {
    this.rootView = rootView;
    this.fittingItemBg = fittingItemBg;
    this.ivFittingPreview = ivFittingPreview;
    this.tvFittingLabel = tvFittingLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and without attaching.
   */
  @NonNull
  public static ItemFittingSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFittingSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view the layout root. addView below
    // attaches it only when requested, and needs a non-null parent then.
    View root = inflater.inflate(R.layout.item_fitting_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFittingSelectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Order matters only for reporting. If both ivFittingPreview and tvFittingLabel are missing,
    // the message names ivFittingPreview.
    missingId: {
      id = R.id.fittingItemBg;
      View fittingItemBg = ViewBindings.findChildViewById(rootView, id);
      if (fittingItemBg == null) {
        break missingId;
      }

      id = R.id.ivFittingPreview;
      AppCompatImageView ivFittingPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivFittingPreview == null) {
        break missingId;
      }

      id = R.id.tvFittingLabel;
      AppCompatTextView tvFittingLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFittingLabel == null) {
        break missingId;
      }

      return new ItemFittingSelectionBinding((ConstraintLayout) rootView, fittingItemBg,
          ivFittingPreview, tvFittingLabel);
    }
    // Reached only by a break, with id holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
