/*
 * Wraps the popup_filter_selection layout: the filter list, the category tabs, the no-filter
 * button, and the intensity slider with its marker and thumb views, two of which are project view
 * classes. Both inflate overloads lead into bind, which checks twenty-one child ids one after
 * another and builds the object only if all are present; the private constructor just stores them.
 * filterPopupContainer is not looked up but is the root itself, so it and getRoot return the same
 * ConstraintLayout instance. Any field may be used right after bind returns, because none can be
 * null.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;
import com.melravel.reefcolor.ui.filter.FilterIntensityMarkerView;
import com.melravel.reefcolor.ui.filter.ThumbProgressView;

public final class PopupFilterSelectionBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; it is the same object that bind stores in
   * filterPopupContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnFilterIntensity;

  @NonNull
  public final AppCompatButton btnInspiration;

  @NonNull
  public final ConstraintLayout categoryNavContainer;

  @NonNull
  public final LinearLayout categoryNavLayout;

  /**
   * Typed as plain View, so bind accepts a view of any class carrying filter_divider.
   */
  @NonNull
  public final View filterDivider;

  @NonNull
  public final LinearLayout filterIntensityButtonContainer;

  @NonNull
  public final ConstraintLayout filterIntensityContainer;

  /**
   * Not a child: bind assigns the root view here, so there is no lookup and no missing-id case for
   * it.
   */
  @NonNull
  public final ConstraintLayout filterPopupContainer;

  /**
   * FilterIntensityMarkerView and ThumbProgressView are project classes returned through a generic
   * cast. The view with that id must be of that class, or the assignment in bind fails with a
   * ClassCastException.
   */
  @NonNull
  public final FilterIntensityMarkerView intensityMarker;

  @NonNull
  public final AppCompatImageView ivNoFilterPreview;

  @NonNull
  public final FrameLayout lutLabelContainer;

  @NonNull
  public final ConstraintLayout noFilterButton;

  @NonNull
  public final FrameLayout noFilterInnerContainer;

  @NonNull
  public final RecyclerView rvFilters;

  @NonNull
  public final SeekBar seekbarIntensity;

  @NonNull
  public final ConstraintLayout seekbarMarkerContainer;

  @NonNull
  public final ConstraintLayout sliderContainer;

  @NonNull
  public final ThumbProgressView thumbProgress;

  @NonNull
  public final TextView tvCategoryCamera;

  @NonNull
  public final TextView tvCategoryLutPreset;

  @NonNull
  public final AppCompatTextView tvIntensityDisplay;

  @NonNull
  public final AppCompatTextView tvNoFilterName;

  /**
   * bind must pass all twenty-three arguments in exactly this order. Seven of the parameters are
   * ConstraintLayout, so a swapped pair among them would still compile and would bind the wrong
   * views.
   */
  private PopupFilterSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnFilterIntensity, @NonNull AppCompatButton btnInspiration,
      @NonNull ConstraintLayout categoryNavContainer, @NonNull LinearLayout categoryNavLayout,
      @NonNull View filterDivider, @NonNull LinearLayout filterIntensityButtonContainer,
      @NonNull ConstraintLayout filterIntensityContainer,
      @NonNull ConstraintLayout filterPopupContainer,
      @NonNull FilterIntensityMarkerView intensityMarker,
      @NonNull AppCompatImageView ivNoFilterPreview, @NonNull FrameLayout lutLabelContainer,
      @NonNull ConstraintLayout noFilterButton, @NonNull FrameLayout noFilterInnerContainer,
      @NonNull RecyclerView rvFilters, @NonNull SeekBar seekbarIntensity,
      @NonNull ConstraintLayout seekbarMarkerContainer, @NonNull ConstraintLayout sliderContainer,
      @NonNull ThumbProgressView thumbProgress, @NonNull TextView tvCategoryCamera,
      @NonNull TextView tvCategoryLutPreset, @NonNull AppCompatTextView tvIntensityDisplay,
      @NonNull AppCompatTextView tvNoFilterName) {
    this.rootView = rootView;
    this.btnFilterIntensity = btnFilterIntensity;
    this.btnInspiration = btnInspiration;
    this.categoryNavContainer = categoryNavContainer;
    this.categoryNavLayout = categoryNavLayout;
    this.filterDivider = filterDivider;
    this.filterIntensityButtonContainer = filterIntensityButtonContainer;
    this.filterIntensityContainer = filterIntensityContainer;
    this.filterPopupContainer = filterPopupContainer;
    this.intensityMarker = intensityMarker;
    this.ivNoFilterPreview = ivNoFilterPreview;
    this.lutLabelContainer = lutLabelContainer;
    this.noFilterButton = noFilterButton;
    this.noFilterInnerContainer = noFilterInnerContainer;
    this.rvFilters = rvFilters;
    this.seekbarIntensity = seekbarIntensity;
    this.seekbarMarkerContainer = seekbarMarkerContainer;
    this.sliderContainer = sliderContainer;
    this.thumbProgress = thumbProgress;
    this.tvCategoryCamera = tvCategoryCamera;
    this.tvCategoryLutPreset = tvCategoryLutPreset;
    this.tvIntensityDisplay = tvIntensityDisplay;
    this.tvNoFilterName = tvNoFilterName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFilterSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no container to build layout params from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFilterSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to derive layout params. Attaching happens by hand below, so bind
    // always receives the inflated root itself.
    View root = inflater.inflate(R.layout.popup_filter_selection, parent, false);
    // A true flag requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFilterSelectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before each lookup, and a null result breaks out of the block, leaving id
    // at the first absent view. For example, if rv_filters and thumb_progress were both missing,
    // the checks stop at rv_filters and only that name appears in the exception.
    missingId: {
      id = R.id.btn_filter_intensity;
      AppCompatButton btnFilterIntensity = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterIntensity == null) {
        break missingId;
      }

      id = R.id.btn_inspiration;
      AppCompatButton btnInspiration = ViewBindings.findChildViewById(rootView, id);
      if (btnInspiration == null) {
        break missingId;
      }

      id = R.id.category_nav_container;
      ConstraintLayout categoryNavContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoryNavContainer == null) {
        break missingId;
      }

      id = R.id.category_nav_layout;
      LinearLayout categoryNavLayout = ViewBindings.findChildViewById(rootView, id);
      if (categoryNavLayout == null) {
        break missingId;
      }

      id = R.id.filter_divider;
      View filterDivider = ViewBindings.findChildViewById(rootView, id);
      if (filterDivider == null) {
        break missingId;
      }

      id = R.id.filter_intensity_button_container;
      LinearLayout filterIntensityButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterIntensityButtonContainer == null) {
        break missingId;
      }

      id = R.id.filter_intensity_container;
      ConstraintLayout filterIntensityContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterIntensityContainer == null) {
        break missingId;
      }

      // Cast rather than looked up, so a root that is not a ConstraintLayout fails here with a
      // ClassCastException. Because id is not updated for this step, it can never be reported as
      // the missing id.
      ConstraintLayout filterPopupContainer = (ConstraintLayout) rootView;

      id = R.id.intensity_marker;
      FilterIntensityMarkerView intensityMarker = ViewBindings.findChildViewById(rootView, id);
      if (intensityMarker == null) {
        break missingId;
      }

      id = R.id.iv_no_filter_preview;
      AppCompatImageView ivNoFilterPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivNoFilterPreview == null) {
        break missingId;
      }

      id = R.id.lut_label_container;
      FrameLayout lutLabelContainer = ViewBindings.findChildViewById(rootView, id);
      if (lutLabelContainer == null) {
        break missingId;
      }

      id = R.id.no_filter_button;
      ConstraintLayout noFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (noFilterButton == null) {
        break missingId;
      }

      id = R.id.no_filter_inner_container;
      FrameLayout noFilterInnerContainer = ViewBindings.findChildViewById(rootView, id);
      if (noFilterInnerContainer == null) {
        break missingId;
      }

      id = R.id.rv_filters;
      RecyclerView rvFilters = ViewBindings.findChildViewById(rootView, id);
      if (rvFilters == null) {
        break missingId;
      }

      id = R.id.seekbar_intensity;
      SeekBar seekbarIntensity = ViewBindings.findChildViewById(rootView, id);
      if (seekbarIntensity == null) {
        break missingId;
      }

      id = R.id.seekbar_marker_container;
      ConstraintLayout seekbarMarkerContainer = ViewBindings.findChildViewById(rootView, id);
      if (seekbarMarkerContainer == null) {
        break missingId;
      }

      id = R.id.slider_container;
      ConstraintLayout sliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (sliderContainer == null) {
        break missingId;
      }

      id = R.id.thumb_progress;
      ThumbProgressView thumbProgress = ViewBindings.findChildViewById(rootView, id);
      if (thumbProgress == null) {
        break missingId;
      }

      id = R.id.tv_category_camera;
      TextView tvCategoryCamera = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryCamera == null) {
        break missingId;
      }

      id = R.id.tv_category_lut_preset;
      TextView tvCategoryLutPreset = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryLutPreset == null) {
        break missingId;
      }

      id = R.id.tv_intensity_display;
      AppCompatTextView tvIntensityDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvIntensityDisplay == null) {
        break missingId;
      }

      id = R.id.tv_no_filter_name;
      AppCompatTextView tvNoFilterName = ViewBindings.findChildViewById(rootView, id);
      if (tvNoFilterName == null) {
        break missingId;
      }

      // Reached only after all twenty-one lookups returned non-null. The root is cast again for
      // the rootView argument, so it and filterPopupContainer end up as one object.
      return new PopupFilterSelectionBinding((ConstraintLayout) rootView, btnFilterIntensity,
          btnInspiration, categoryNavContainer, categoryNavLayout, filterDivider,
          filterIntensityButtonContainer, filterIntensityContainer, filterPopupContainer,
          intensityMarker, ivNoFilterPreview, lutLabelContainer, noFilterButton,
          noFilterInnerContainer, rvFilters, seekbarIntensity, seekbarMarkerContainer,
          sliderContainer, thumbProgress, tvCategoryCamera, tvCategoryLutPreset,
          tvIntensityDisplay, tvNoFilterName);
    }
    // Resolves the numeric id to its resource name for the message; the exception type is
    // NullPointerException even though the cause is a layout that lacks the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
