/*
 * Inflates or wraps a thumbnail item whose root is a CardView, and exposes its image and
 * selection-border children as typed fields. Both inflate overloads end in bind. bind casts the
 * root, looks up each required child by id and stops at the first one that is absent. The private
 * constructor only stores what bind found.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;

/**
 * Binding for inspiration thumbnail item.
 */
public final class ItemInspirationThumbnailBinding implements ViewBinding {
  /**
   * This is the same object as cardThumbnail, because bind passes the root view for both
   * arguments.
   */
  @NonNull private final CardView rootView;

  @NonNull public final CardView cardThumbnail;
  @NonNull public final AppCompatImageView ivThumbnail;
  @NonNull public final View viewSelectedBorder;

  @NonNull public static ItemInspirationThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return ItemInspirationThumbnailBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInspirationThumbnailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with the attach flag false makes inflate return the new root itself rather than
    // the parent, so bind receives the item; attaching is then done by hand with addView.
    View root = inflater.inflate(R.layout.item_inspiration_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ItemInspirationThumbnailBinding.bind(root);
  }

  @NonNull
  @Override
  public CardView getRoot() {
    return rootView;
  }

  private ItemInspirationThumbnailBinding(@NonNull CardView rootView, @NonNull CardView cardThumbnail,
      @NonNull AppCompatImageView ivThumbnail, @NonNull View viewSelectedBorder) {
    this.rootView = rootView;
    this.cardThumbnail = cardThumbnail;
    this.ivThumbnail = ivThumbnail;
    this.viewSelectedBorder = viewSelectedBorder;
  }

  @NonNull
  public static ItemInspirationThumbnailBinding bind(@NonNull View rootView) {
    // A root that is not a CardView throws ClassCastException here, before any child lookup runs.
    CardView cardThumbnail = (CardView) rootView;

    // id is reused for each lookup so the exception message names whichever view was missing,
    // rendered by getResourceName as its full resource name.
    int id = R.id.iv_thumbnail;
    AppCompatImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
    if (ivThumbnail == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    id = R.id.view_selected_border;
    View viewSelectedBorder = ViewBindings.findChildViewById(rootView, id);
    if (viewSelectedBorder == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    return new ItemInspirationThumbnailBinding(cardThumbnail, cardThumbnail, ivThumbnail, viewSelectedBorder);
  }
}
