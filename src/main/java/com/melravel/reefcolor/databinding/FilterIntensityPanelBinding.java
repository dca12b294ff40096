/*
 * Binds the filter_intensity_panel layout, exposing its ConstraintLayout root, four
 * AppCompatImageViews, a SeekBar and four AppCompatTextViews as public fields. The inflate
 * overloads build the tree and route it to bind, which checks the nine ids in field order and
 * stops at the first absent one. A holder is constructed only after all nine lookups return views,
 * so every field is non-null.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;

public final class FilterIntensityPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnAction;

  @NonNull
  public final AppCompatImageView btnCancel;

  @NonNull
  public final AppCompatImageView btnConfirm;

  @NonNull
  public final AppCompatImageView btnFilterIcon;

  /**
   * Typed as SeekBar, so the view carrying seekbar_intensity must be a SeekBar or a subclass, or
   * its lookup ends in ClassCastException.
   */
  @NonNull
  public final SeekBar seekbarIntensity;

  @NonNull
  public final AppCompatTextView tvCurrentFilterName;

  @NonNull
  public final AppCompatTextView tvIntensityBubble;

  @NonNull
  public final AppCompatTextView tvIntensityLabel;

  @NonNull
  public final AppCompatTextView tvIntensityValue;

  /**
   * Four AppCompatImageView and four AppCompatTextView parameters sit side by side, so the
   * argument order in bind must match exactly; a swap compiles but binds fields to the wrong
   * views.
   */
  private FilterIntensityPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnAction, @NonNull AppCompatImageView btnCancel,
      @NonNull AppCompatImageView btnConfirm, @NonNull AppCompatImageView btnFilterIcon,
      @NonNull SeekBar seekbarIntensity, @NonNull AppCompatTextView tvCurrentFilterName,
      @NonNull AppCompatTextView tvIntensityBubble, @NonNull AppCompatTextView tvIntensityLabel,
      @NonNull AppCompatTextView tvIntensityValue) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.btnFilterIcon = btnFilterIcon;
    this.seekbarIntensity = seekbarIntensity;
    this.tvCurrentFilterName = tvCurrentFilterName;
    this.tvIntensityBubble = tvIntensityBubble;
    this.tvIntensityLabel = tvIntensityLabel;
    this.tvIntensityValue = tvIntensityValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterIntensityPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form returns the root detached and without layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterIntensityPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping the flag false here makes inflate return the panel root instead of the parent;
    // attaching is done separately, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.filter_intensity_panel, parent, false);
    if (attachToParent) {
      // If bind then throws, the root has already been added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterIntensityPanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // With btn_confirm and tv_intensity_label both absent, the message names btn_confirm, tested
    // third, ahead of tv_intensity_label, tested eighth.
    missingId: {
      id = R.id.btn_action;
      AppCompatImageView btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      AppCompatImageView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      AppCompatImageView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_filter_icon;
      AppCompatImageView btnFilterIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterIcon == null) {
        break missingId;
      }

      id = R.id.seekbar_intensity;
      SeekBar seekbarIntensity = ViewBindings.findChildViewById(rootView, id);
      if (seekbarIntensity == null) {
        break missingId;
      }

      id = R.id.tv_current_filter_name;
      AppCompatTextView tvCurrentFilterName = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentFilterName == null) {
        break missingId;
      }

      id = R.id.tv_intensity_bubble;
      AppCompatTextView tvIntensityBubble = ViewBindings.findChildViewById(rootView, id);
      if (tvIntensityBubble == null) {
        break missingId;
      }

      id = R.id.tv_intensity_label;
      AppCompatTextView tvIntensityLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvIntensityLabel == null) {
        break missingId;
      }

      id = R.id.tv_intensity_value;
      AppCompatTextView tvIntensityValue = ViewBindings.findChildViewById(rootView, id);
      if (tvIntensityValue == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast; the nine found views go to the
      // constructor in parameter order.
      return new FilterIntensityPanelBinding((ConstraintLayout) rootView, btnAction, btnCancel,
          btnConfirm, btnFilterIcon, seekbarIntensity, tvCurrentFilterName, tvIntensityBubble,
          tvIntensityLabel, tvIntensityValue);
    }
    // Resources come from the root view's context, giving names like
    // "com.melravel.reefcolor:id/seekbar_intensity".
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is returned on failure, so a layout variant missing even one of the nine views
    // cannot be bound at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
