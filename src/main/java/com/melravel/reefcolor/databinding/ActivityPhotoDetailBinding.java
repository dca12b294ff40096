/*
 * Holds typed references to the views of the photo detail layout, including a PhotoView and a
 * media3 PlayerView. inflate() builds the layout and hands its root to bind(). bind() finds each
 * required child by ID and either returns a binding holding all of them or throws, naming the
 * first one it could not find. getRoot() returns the ConstraintLayout that the layout was inflated
 * into.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.melravel.reefcolor.R;

public final class ActivityPhotoDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actionPill;

  @NonNull
  public final LinearLayout backContainer;

  @NonNull
  public final ConstraintLayout bottomControls;

  @NonNull
  public final View bottomGradient;

  @NonNull
  public final AppCompatImageButton btnGoShoot;

  @NonNull
  public final AppCompatImageButton btnSeaFilter;

  @NonNull
  public final AppCompatImageButton btnShare;

  @NonNull
  public final LinearLayout filterChip;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivDelete;

  @NonNull
  public final AppCompatImageView ivFilterIcon;

  @NonNull
  public final AppCompatImageView ivLivePhotoBadge;

  @NonNull
  public final PhotoView ivPreview;

  /**
   * The same object as the root view: bind() casts the root itself rather than looking up a child.
   */
  @NonNull
  public final ConstraintLayout photoDetailRoot;

  @NonNull
  public final ConstraintLayout previewContainer;

  @NonNull
  public final PlayerView pvPreview;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final AppCompatTextView tvBack;

  @NonNull
  public final AppCompatTextView tvFilterName;

  /**
   * Private, so instances come only from bind(), which has already checked that every view is
   * non-null.
   */
  private ActivityPhotoDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionPill, @NonNull LinearLayout backContainer,
      @NonNull ConstraintLayout bottomControls, @NonNull View bottomGradient,
      @NonNull AppCompatImageButton btnGoShoot, @NonNull AppCompatImageButton btnSeaFilter,
      @NonNull AppCompatImageButton btnShare, @NonNull LinearLayout filterChip,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivDelete,
      @NonNull AppCompatImageView ivFilterIcon, @NonNull AppCompatImageView ivLivePhotoBadge,
      @NonNull PhotoView ivPreview, @NonNull ConstraintLayout photoDetailRoot,
      @NonNull ConstraintLayout previewContainer, @NonNull PlayerView pvPreview,
      @NonNull ConstraintLayout topBar, @NonNull AppCompatTextView tvBack,
      @NonNull AppCompatTextView tvFilterName) {
    this.rootView = rootView;
    this.actionPill = actionPill;
    this.backContainer = backContainer;
    this.bottomControls = bottomControls;
    this.bottomGradient = bottomGradient;
    this.btnGoShoot = btnGoShoot;
    this.btnSeaFilter = btnSeaFilter;
    this.btnShare = btnShare;
    this.filterChip = filterChip;
    this.ivBack = ivBack;
    this.ivDelete = ivDelete;
    this.ivFilterIcon = ivFilterIcon;
    this.ivLivePhotoBadge = ivLivePhotoBadge;
    this.ivPreview = ivPreview;
    this.photoDetailRoot = photoDetailRoot;
    this.previewContainer = previewContainer;
    this.pvPreview = pvPreview;
    this.topBar = topBar;
    this.tvBack = tvBack;
    this.tvFilterName = tvFilterName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the parent only supplies layout params, then attaches by hand below;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_photo_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes its ID into id before searching, so when a lookup returns null the break
    // leaves id naming that exact view for the error below.
    missingId: {
      // Lookups run in this fixed order and the first absent view ends the search, so only one
      // missing ID is reported even when several are absent.
      id = R.id.action_pill;
      LinearLayout actionPill = ViewBindings.findChildViewById(rootView, id);
      if (actionPill == null) {
        break missingId;
      }

      id = R.id.back_container;
      LinearLayout backContainer = ViewBindings.findChildViewById(rootView, id);
      if (backContainer == null) {
        break missingId;
      }

      id = R.id.bottom_controls;
      ConstraintLayout bottomControls = ViewBindings.findChildViewById(rootView, id);
      if (bottomControls == null) {
        break missingId;
      }

      id = R.id.bottom_gradient;
      View bottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (bottomGradient == null) {
        break missingId;
      }

      id = R.id.btn_go_shoot;
      AppCompatImageButton btnGoShoot = ViewBindings.findChildViewById(rootView, id);
      if (btnGoShoot == null) {
        break missingId;
      }

      id = R.id.btn_sea_filter;
      AppCompatImageButton btnSeaFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnSeaFilter == null) {
        break missingId;
      }

      id = R.id.btn_share;
      AppCompatImageButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.filter_chip;
      LinearLayout filterChip = ViewBindings.findChildViewById(rootView, id);
      if (filterChip == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      AppCompatImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_filter_icon;
      AppCompatImageView ivFilterIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFilterIcon == null) {
        break missingId;
      }

      id = R.id.iv_live_photo_badge;
      AppCompatImageView ivLivePhotoBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivLivePhotoBadge == null) {
        break missingId;
      }

      id = R.id.iv_preview;
      PhotoView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      // The root is not searched for; it must itself be a ConstraintLayout or this cast throws
      // ClassCastException.
      ConstraintLayout photoDetailRoot = (ConstraintLayout) rootView;

      id = R.id.preview_container;
      ConstraintLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.pv_preview;
      PlayerView pvPreview = ViewBindings.findChildViewById(rootView, id);
      if (pvPreview == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_back;
      AppCompatTextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.tv_filter_name;
      AppCompatTextView tvFilterName = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterName == null) {
        break missingId;
      }

      // Reached only when all eighteen child lookups above have returned a view.
      return new ActivityPhotoDetailBinding((ConstraintLayout) rootView, actionPill, backContainer,
          bottomControls, bottomGradient, btnGoShoot, btnSeaFilter, btnShare, filterChip, ivBack,
          ivDelete, ivFilterIcon, ivLivePhotoBadge, ivPreview, photoDetailRoot, previewContainer,
          pvPreview, topBar, tvBack, tvFilterName);
    }
    // Turns the numeric ID into its resource name, such as <package>:id/tv_back, so the message
    // says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
