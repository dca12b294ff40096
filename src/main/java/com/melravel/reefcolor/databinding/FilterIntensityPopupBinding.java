/*
 * Binds the views of the filter_intensity_popup layout into one object whose public final fields
 * give typed access to each view. Both inflate overloads build the view tree from the layout
 * resource and hand its root to bind. bind looks up each expected child by id and calls the
 * private constructor only after every lookup succeeds, so a returned instance never holds a null
 * field. A view missing from the layout makes bind throw instead of returning a partial object,
 * and the root itself must be a ConstraintLayout because bind casts it.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;
import com.melravel.reefcolor.ui.filter.FilterIntensityMarkerView;

/**
 * Each public field points at one view in the inflated tree and is assigned once in the
 * constructor; the class keeps no other state and does no further lookups after bind.
 */
public final class FilterIntensityPopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout controlAreaContainer;

  @NonNull
  public final ConstraintLayout fittingLabelButton;

  @NonNull
  public final ConstraintLayout intensityButton;

  @NonNull
  public final FilterIntensityMarkerView intensityMarkerNew;

  /**
   * Refers to the same object as rootView, because bind takes it by casting the root rather than
   * by a child lookup.
   */
  @NonNull
  public final ConstraintLayout intensityPopupContainer;

  @NonNull
  public final AppCompatImageView ivFittingLabelIcon;

  @NonNull
  public final AppCompatImageView ivIntensityIcon;

  @NonNull
  public final RecyclerView rvFittingList;

  @NonNull
  public final SeekBar seekbarIntensityNew;

  @NonNull
  public final ConstraintLayout sliderArea;

  @NonNull
  public final ConstraintLayout sliderContainer;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final View titleLine;

  @NonNull
  public final TextView tvFilterNameTitle;

  @NonNull
  public final AppCompatTextView tvFittingLabelText;

  @NonNull
  public final AppCompatTextView tvIntensityBubble;

  @NonNull
  public final AppCompatTextView tvIntensityLabel;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private FilterIntensityPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout controlAreaContainer, @NonNull ConstraintLayout fittingLabelButton,
      @NonNull ConstraintLayout intensityButton,
      @NonNull FilterIntensityMarkerView intensityMarkerNew,
      @NonNull ConstraintLayout intensityPopupContainer, @NonNull AppCompatImageView ivFittingLabelIcon,
      @NonNull AppCompatImageView ivIntensityIcon, @NonNull RecyclerView rvFittingList,
      @NonNull SeekBar seekbarIntensityNew, @NonNull ConstraintLayout sliderArea,
      @NonNull ConstraintLayout sliderContainer, @NonNull ConstraintLayout titleBar,
      @NonNull View titleLine, @NonNull TextView tvFilterNameTitle,
      @NonNull AppCompatTextView tvFittingLabelText, @NonNull AppCompatTextView tvIntensityBubble,
      @NonNull AppCompatTextView tvIntensityLabel) {
    this.rootView = rootView;
    this.controlAreaContainer = controlAreaContainer;
    this.fittingLabelButton = fittingLabelButton;
    this.intensityButton = intensityButton;
    this.intensityMarkerNew = intensityMarkerNew;
    this.intensityPopupContainer = intensityPopupContainer;
    this.ivFittingLabelIcon = ivFittingLabelIcon;
    this.ivIntensityIcon = ivIntensityIcon;
    this.rvFittingList = rvFittingList;
    this.seekbarIntensityNew = seekbarIntensityNew;
    this.sliderArea = sliderArea;
    this.sliderContainer = sliderContainer;
    this.titleBar = titleBar;
    this.titleLine = titleLine;
    this.tvFilterNameTitle = tvFilterNameTitle;
    this.tvFittingLabelText = tvFittingLabelText;
    this.tvIntensityBubble = tvIntensityBubble;
    this.tvIntensityLabel = tvIntensityLabel;
  }

  /**
   * Returns the root as a ConstraintLayout, narrowing the View type that ViewBinding declares, so
   * callers can use ConstraintLayout methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater drops the root element's layout_ attributes, so the caller must
   * give the root layout params wherever it is later added.
   */
  @NonNull
  public static FilterIntensityPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterIntensityPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with false, because with true LayoutInflater would return the parent instead
    // of the inflated root and bind would search the wrong view. The parent is still passed so the
    // root's layout params are built for it.
    View root = inflater.inflate(R.layout.filter_intensity_popup, parent, false);
    // Attaching is done by hand afterwards; a null parent with attachToParent true throws
    // NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterIntensityPopupBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the
    // lookup that failed.
    int id;
    // Lookups run in this order and stop at the first null, so only one missing view is reported;
    // if titleBar and tvIntensityLabel were both absent, the message would name titleBar.
    missingId: {
      id = R.id.controlAreaContainer;
      ConstraintLayout controlAreaContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlAreaContainer == null) {
        break missingId;
      }

      id = R.id.fittingLabelButton;
      ConstraintLayout fittingLabelButton = ViewBindings.findChildViewById(rootView, id);
      if (fittingLabelButton == null) {
        break missingId;
      }

      id = R.id.intensityButton;
      ConstraintLayout intensityButton = ViewBindings.findChildViewById(rootView, id);
      if (intensityButton == null) {
        break missingId;
      }

      id = R.id.intensityMarkerNew;
      // The generic lookup result is cast to FilterIntensityMarkerView on assignment, so a view
      // with this id but of another class throws ClassCastException rather than breaking to the
      // error path.
      FilterIntensityMarkerView intensityMarkerNew = ViewBindings.findChildViewById(rootView, id);
      if (intensityMarkerNew == null) {
        break missingId;
      }

      // No lookup here: a root that is not a ConstraintLayout throws ClassCastException at this
      // cast, before the remaining lookups run.
      ConstraintLayout intensityPopupContainer = (ConstraintLayout) rootView;

      id = R.id.ivFittingLabelIcon;
      AppCompatImageView ivFittingLabelIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFittingLabelIcon == null) {
        break missingId;
      }

      id = R.id.ivIntensityIcon;
      AppCompatImageView ivIntensityIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIntensityIcon == null) {
        break missingId;
      }

      id = R.id.rvFittingList;
      RecyclerView rvFittingList = ViewBindings.findChildViewById(rootView, id);
      if (rvFittingList == null) {
        break missingId;
      }

      id = R.id.seekbarIntensityNew;
      SeekBar seekbarIntensityNew = ViewBindings.findChildViewById(rootView, id);
      if (seekbarIntensityNew == null) {
        break missingId;
      }

      id = R.id.sliderArea;
      ConstraintLayout sliderArea = ViewBindings.findChildViewById(rootView, id);
      if (sliderArea == null) {
        break missingId;
      }

      id = R.id.sliderContainer;
      ConstraintLayout sliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (sliderContainer == null) {
        break missingId;
      }

      id = R.id.titleBar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.titleLine;
      // Typed as plain View, so a view of any class carrying this id is accepted.
      View titleLine = ViewBindings.findChildViewById(rootView, id);
      if (titleLine == null) {
        break missingId;
      }

      id = R.id.tvFilterNameTitle;
      TextView tvFilterNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterNameTitle == null) {
        break missingId;
      }

      id = R.id.tvFittingLabelText;
      AppCompatTextView tvFittingLabelText = ViewBindings.findChildViewById(rootView, id);
      if (tvFittingLabelText == null) {
        break missingId;
      }

      id = R.id.tvIntensityBubble;
      AppCompatTextView tvIntensityBubble = ViewBindings.findChildViewById(rootView, id);
      if (tvIntensityBubble == null) {
        break missingId;
      }

      id = R.id.tvIntensityLabel;
      AppCompatTextView tvIntensityLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvIntensityLabel == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups found a view; the root is passed twice, as rootView
      // and as intensityPopupContainer.
      return new FilterIntensityPopupBinding((ConstraintLayout) rootView, controlAreaContainer,
          fittingLabelButton, intensityButton, intensityMarkerNew, intensityPopupContainer,
          ivFittingLabelIcon, ivIntensityIcon, rvFittingList, seekbarIntensityNew, sliderArea,
          sliderContainer, titleBar, titleLine, tvFilterNameTitle, tvFittingLabelText,
          tvIntensityBubble, tvIntensityLabel);
    }
    // The full resource name, e.g. "com.melravel.reefcolor:id/titleLine", points at the absent
    // layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never get a binding with a null field; the exception type is
    // NullPointerException even though no null was dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
