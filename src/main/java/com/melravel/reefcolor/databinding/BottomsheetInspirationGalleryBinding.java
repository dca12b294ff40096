/*
 * Binds the bottomsheet_inspiration_gallery layout, exposing its ConstraintLayout root, a close
 * TextView and a RecyclerView. The inflate overloads build the tree and delegate to bind, so both
 * routes apply the same presence checks before any holder exists.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;

public final class BottomsheetInspirationGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final RecyclerView rvInspirationGallery;

  /**
   * Private, so bind is the sole way to get an instance, and both view fields are non-null once it
   * returns.
   */
  private BottomsheetInspirationGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnClose, @NonNull RecyclerView rvInspirationGallery) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.rvInspirationGallery = rvInspirationGallery;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root handed to bind, typed as ConstraintLayout rather than View.
    return rootView;
  }

  @NonNull
  public static BottomsheetInspirationGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetInspirationGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then calling addView keeps root as the inflated layout rather than
    // the parent; with attachToParent true, a null parent would fail at addView.
    View root = inflater.inflate(R.layout.bottomsheet_inspiration_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetInspirationGalleryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Checks run in field order, so if both views are absent the thrown message names btn_close,
    // the first id tested.
    missingId: {
      id = R.id.btn_close;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.rv_inspiration_gallery;
      RecyclerView rvInspirationGallery = ViewBindings.findChildViewById(rootView, id);
      if (rvInspirationGallery == null) {
        break missingId;
      }

      return new BottomsheetInspirationGalleryBinding((ConstraintLayout) rootView, btnClose,
          rvInspirationGallery);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, for example "com.melravel.reefcolor:id/btn_close"
    // when the close button is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
