/*
 * Binds the views of the filter_selection_panel layout so callers reach its buttons, list, slider
 * and bubble through typed final fields instead of repeated lookups. inflate turns the layout
 * resource into a view tree and passes its root to bind. bind finds seven children by id in a
 * fixed order, casts the root to ConstraintLayout, and builds the binding only if every child was
 * found. A missing child ends in a NullPointerException naming its resource, while a child of an
 * unexpected class or a non-ConstraintLayout root ends in a ClassCastException.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;

public final class FilterSelectionPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnInspiration;

  @NonNull
  public final AppCompatButton filterIntensityButton;

  @NonNull
  public final ConstraintLayout filterIntensityContainer;

  /**
   * Refers to the same object as rootView, not to a child.
   */
  @NonNull
  public final ConstraintLayout filterPanelContainer;

  @NonNull
  public final RecyclerView rvFilters;

  @NonNull
  public final SeekBar seekbarIntensity;

  @NonNull
  public final ConstraintLayout sliderContainer;

  @NonNull
  public final AppCompatTextView tvIntensityBubble;

  /**
   * Only bind calls this, so every argument has already been checked for null.
   */
  private FilterSelectionPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnInspiration, @NonNull AppCompatButton filterIntensityButton,
      @NonNull ConstraintLayout filterIntensityContainer,
      @NonNull ConstraintLayout filterPanelContainer, @NonNull RecyclerView rvFilters,
      @NonNull SeekBar seekbarIntensity, @NonNull ConstraintLayout sliderContainer,
      @NonNull AppCompatTextView tvIntensityBubble) {
    this.rootView = rootView;
    this.btnInspiration = btnInspiration;
    this.filterIntensityButton = filterIntensityButton;
    this.filterIntensityContainer = filterIntensityContainer;
    this.filterPanelContainer = filterPanelContainer;
    this.rvFilters = rvFilters;
    this.seekbarIntensity = seekbarIntensity;
    this.sliderContainer = sliderContainer;
    this.tvIntensityBubble = tvIntensityBubble;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterSelectionPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterSelectionPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the returned view the layout root, which bind needs; with true
    // LayoutInflater would return parent instead.
    View root = inflater.inflate(R.layout.filter_selection_panel, parent, false);
    // A true flag requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterSelectionPanelBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed check jump straight to the error path with id still set
    // to that check's resource; with both rvFilters and sliderContainer absent, only rvFilters is
    // reported because it is checked first.
    missingId: {
      id = R.id.btnInspiration;
      AppCompatButton btnInspiration = ViewBindings.findChildViewById(rootView, id);
      if (btnInspiration == null) {
        break missingId;
      }

      // Resource ids here mix snake_case and camelCase while the fields are all camelCase, so the
      // R.id name, not the field name, must match the layout.
      id = R.id.filter_intensity_button;
      AppCompatButton filterIntensityButton = ViewBindings.findChildViewById(rootView, id);
      if (filterIntensityButton == null) {
        break missingId;
      }

      id = R.id.filter_intensity_container;
      ConstraintLayout filterIntensityContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterIntensityContainer == null) {
        break missingId;
      }

      // The root is cast, not looked up, so this step cannot break to the error path; it throws
      // ClassCastException instead.
      ConstraintLayout filterPanelContainer = (ConstraintLayout) rootView;

      id = R.id.rvFilters;
      RecyclerView rvFilters = ViewBindings.findChildViewById(rootView, id);
      if (rvFilters == null) {
        break missingId;
      }

      id = R.id.seekbar_intensity;
      SeekBar seekbarIntensity = ViewBindings.findChildViewById(rootView, id);
      if (seekbarIntensity == null) {
        break missingId;
      }

      id = R.id.sliderContainer;
      ConstraintLayout sliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (sliderContainer == null) {
        break missingId;
      }

      id = R.id.tvIntensityBubble;
      AppCompatTextView tvIntensityBubble = ViewBindings.findChildViewById(rootView, id);
      if (tvIntensityBubble == null) {
        break missingId;
      }

      return new FilterSelectionPanelBinding((ConstraintLayout) rootView, btnInspiration,
          filterIntensityButton, filterIntensityContainer, filterPanelContainer, rvFilters,
          seekbarIntensity, sliderContainer, tvIntensityBubble);
    }
    // This is reached only after a break. id names the first missing view, e.g.
    // "com.melravel.reefcolor:id/rvFilters".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
