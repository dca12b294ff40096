/*
 * Binds one inflated item_inspiration_sample layout, rooted at a FrameLayout, to typed fields for
 * an ImageComparisonView and a text view. The inflate overloads inflate the layout and call bind.
 * bind finds both children in order and throws a NullPointerException naming the first id it
 * cannot find.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;
import com.melravel.reefcolor.widget.ImageComparisonView;

public final class ItemInspirationSampleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageComparisonView comparisonView;

  @NonNull
  public final AppCompatTextView tvPhotographer;

  private ItemInspirationSampleBinding(@NonNull FrameLayout rootView,
      @NonNull ImageComparisonView comparisonView, @NonNull AppCompatTextView tvPhotographer) {
    this.rootView = rootView;
    this.comparisonView = comparisonView;
    this.tvPhotographer = tvPhotographer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and no container layout params are applied.
   */
  @NonNull
  public static ItemInspirationSampleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInspirationSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate with attach set to false returns the FrameLayout root itself. The manual addView
    // attaches it when asked and needs a non-null parent then.
    View root = inflater.inflate(R.layout.item_inspiration_sample, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInspirationSampleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // If comparisonView is missing, the search stops there and tvPhotographer is never looked up.
    missingId: {
      id = R.id.comparisonView;
      ImageComparisonView comparisonView = ViewBindings.findChildViewById(rootView, id);
      if (comparisonView == null) {
        break missingId;
      }

      id = R.id.tvPhotographer;
      AppCompatTextView tvPhotographer = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotographer == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root of another type throws
      // ClassCastException here.
      return new ItemInspirationSampleBinding((FrameLayout) rootView, comparisonView,
          tvPhotographer);
    }
    // Reached only through a break. id still holds the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
