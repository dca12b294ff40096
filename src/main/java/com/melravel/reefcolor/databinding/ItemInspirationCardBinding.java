/*
 * Binds one inflated item_inspiration_card layout, whose root is a CardView, to typed fields for
 * the card, a camera icon, a preview image and two text views. The inflate overloads inflate the
 * layout and pass the root to bind. bind takes the card from the root itself, then searches for
 * four children in order. The first one missing causes a NullPointerException naming its resource
 * id.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;

public final class ItemInspirationCardBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind fills it from the same root view as cardInspiration, so both fields
   * hold one object.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardInspiration;

  @NonNull
  public final AppCompatImageView ivCameraIcon;

  @NonNull
  public final AppCompatImageView ivPreview;

  @NonNull
  public final AppCompatTextView tvFilterName;

  @NonNull
  public final AppCompatTextView tvTags;

  private ItemInspirationCardBinding(@NonNull CardView rootView,
      @NonNull CardView cardInspiration, @NonNull AppCompatImageView ivCameraIcon,
      @NonNull AppCompatImageView ivPreview, @NonNull AppCompatTextView tvFilterName,
      @NonNull AppCompatTextView tvTags) {
    this.rootView = rootView;
    this.cardInspiration = cardInspiration;
    this.ivCameraIcon = ivCameraIcon;
    this.ivPreview = ivPreview;
    this.tvFilterName = tvFilterName;
    this.tvTags = tvTags;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment.
   */
  @NonNull
  public static ItemInspirationCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInspirationCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, inflate returns the card root itself. Attachment is done
    // afterwards by hand and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_inspiration_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInspirationCardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The card is the root itself, cast before any lookup, so a root that is not a CardView
      // fails here with ClassCastException before any id is recorded.
      CardView cardInspiration = (CardView) rootView;

      id = R.id.ivCameraIcon;
      AppCompatImageView ivCameraIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraIcon == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      AppCompatImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.tvFilterName;
      AppCompatTextView tvFilterName = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterName == null) {
        break missingId;
      }

      // Last lookup: if only tvTags is missing, the error message names tvTags.
      id = R.id.tvTags;
      AppCompatTextView tvTags = ViewBindings.findChildViewById(rootView, id);
      if (tvTags == null) {
        break missingId;
      }

      return new ItemInspirationCardBinding((CardView) rootView, cardInspiration, ivCameraIcon,
          ivPreview, tvFilterName, tvTags);
    }
    // Turns the id recorded by the failing lookup into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
