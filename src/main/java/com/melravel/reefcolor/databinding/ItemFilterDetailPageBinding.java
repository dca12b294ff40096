/*
 * Binds one inflated item_filter_detail_page layout, rooted at a ConstraintLayout, to typed fields
 * for its eleven required children. These include a ViewPager2, a RecyclerView, a ChipGroup and
 * several text and image views. Callers either inflate through one of the overloads, which
 * delegate to bind, or call bind on an existing root. bind checks the children one at a time in
 * alphabetical field order and creates the binding only when all are present. Otherwise it throws
 * a NullPointerException naming the first absent id.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.chip.ChipGroup;
import com.melravel.reefcolor.R;

public final class ItemFilterDetailPageBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot. layoutFilterInfo is found beneath this root by id, so
   * it is a descendant and not this view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnShoot;

  @NonNull
  public final CardView cardSampleContainer;

  @NonNull
  public final ChipGroup chipGroupTags;

  @NonNull
  public final AppCompatImageView ivCameraIcon;

  @NonNull
  public final AppCompatImageView ivNextFilterIcon;

  @NonNull
  public final AppCompatImageView ivPrevFilterIcon;

  @NonNull
  public final ConstraintLayout layoutFilterInfo;

  @NonNull
  public final RecyclerView rvSampleThumbnails;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvFilterName;

  @NonNull
  public final ViewPager2 vpSamples;

  /**
   * Private so that instances come only from bind, after every child has been resolved.
   */
  private ItemFilterDetailPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnShoot, @NonNull CardView cardSampleContainer,
      @NonNull ChipGroup chipGroupTags, @NonNull AppCompatImageView ivCameraIcon,
      @NonNull AppCompatImageView ivNextFilterIcon, @NonNull AppCompatImageView ivPrevFilterIcon,
      @NonNull ConstraintLayout layoutFilterInfo, @NonNull RecyclerView rvSampleThumbnails,
      @NonNull AppCompatTextView tvDescription, @NonNull AppCompatTextView tvFilterName,
      @NonNull ViewPager2 vpSamples) {
    this.rootView = rootView;
    this.btnShoot = btnShoot;
    this.cardSampleContainer = cardSampleContainer;
    this.chipGroupTags = chipGroupTags;
    this.ivCameraIcon = ivCameraIcon;
    this.ivNextFilterIcon = ivNextFilterIcon;
    this.ivPrevFilterIcon = ivPrevFilterIcon;
    this.layoutFilterInfo = layoutFilterInfo;
    this.rvSampleThumbnails = rvSampleThumbnails;
    this.tvDescription = tvDescription;
    this.tvFilterName = tvFilterName;
    this.vpSamples = vpSamples;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflating with a null parent and no attachment, so the root gets no layout
   * params from a container.
   */
  @NonNull
  public static ItemFilterDetailPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFilterDetailPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to size the root's layout params. Attaching happens separately
    // below, so the returned binding always wraps the layout root rather than the parent.
    View root = inflater.inflate(R.layout.item_filter_detail_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFilterDetailPageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each of the eleven lookups assigns id before searching, so a break leaves the failing id in
    // place. For example, if everything up to rvSampleThumbnails is found and tvDescription is
    // missing, the error names tvDescription. Later children are never checked.
    missingId: {
      id = R.id.btnShoot;
      AppCompatButton btnShoot = ViewBindings.findChildViewById(rootView, id);
      if (btnShoot == null) {
        break missingId;
      }

      id = R.id.cardSampleContainer;
      CardView cardSampleContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardSampleContainer == null) {
        break missingId;
      }

      id = R.id.chipGroupTags;
      ChipGroup chipGroupTags = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupTags == null) {
        break missingId;
      }

      id = R.id.ivCameraIcon;
      AppCompatImageView ivCameraIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraIcon == null) {
        break missingId;
      }

      id = R.id.ivNextFilterIcon;
      AppCompatImageView ivNextFilterIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivNextFilterIcon == null) {
        break missingId;
      }

      id = R.id.ivPrevFilterIcon;
      AppCompatImageView ivPrevFilterIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPrevFilterIcon == null) {
        break missingId;
      }

      id = R.id.layoutFilterInfo;
      ConstraintLayout layoutFilterInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilterInfo == null) {
        break missingId;
      }

      id = R.id.rvSampleThumbnails;
      RecyclerView rvSampleThumbnails = ViewBindings.findChildViewById(rootView, id);
      if (rvSampleThumbnails == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvFilterName;
      AppCompatTextView tvFilterName = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterName == null) {
        break missingId;
      }

      id = R.id.vpSamples;
      ViewPager2 vpSamples = ViewBindings.findChildViewById(rootView, id);
      if (vpSamples == null) {
        break missingId;
      }

      // Reached only after all eleven lookups return non-null. The root is cast here, so a root of
      // another type throws ClassCastException at this point.
      return new ItemFilterDetailPageBinding((ConstraintLayout) rootView, btnShoot,
          cardSampleContainer, chipGroupTags, ivCameraIcon, ivNextFilterIcon, ivPrevFilterIcon,
          layoutFilterInfo, rvSampleThumbnails, tvDescription, tvFilterName, vpSamples);
    }
    // Converts the recorded id into its full resource name so the exception message identifies
    // which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
