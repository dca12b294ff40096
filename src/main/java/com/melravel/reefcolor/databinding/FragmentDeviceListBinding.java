/*
 * Binds the fragment_device_list layout, which holds two image views, three text views, a
 * RecyclerView and two LinearLayouts under a ConstraintLayout root. inflate builds the view tree
 * from the resource and passes its root to bind. bind finds the eight children by id in
 * declaration order and creates the binding only when none is missing; otherwise it throws, naming
 * the first absent id.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;

public final class FragmentDeviceListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout connectLl;

  @NonNull
  public final AppCompatImageView imageIcon;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final LinearLayout noDeviceLl;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView tvPossess;

  @NonNull
  public final AppCompatTextView tvTip;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Private so that only bind can create a binding, after all eight views were found.
   */
  private FragmentDeviceListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout connectLl, @NonNull AppCompatImageView imageIcon,
      @NonNull AppCompatImageView ivBack, @NonNull LinearLayout noDeviceLl,
      @NonNull RecyclerView recyclerView, @NonNull AppCompatTextView tvPossess,
      @NonNull AppCompatTextView tvTip, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.connectLl = connectLl;
    this.imageIcon = imageIcon;
    this.ivBack = ivBack;
    this.noDeviceLl = noDeviceLl;
    this.recyclerView = recyclerView;
    this.tvPossess = tvPossess;
    this.tvTip = tvTip;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent; the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed regardless of attachToParent so the call returns the inflated root, not
    // parent, which bind requires.
    View root = inflater.inflate(R.layout.fragment_device_list, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceListBinding bind(@NonNull View rootView) {
    int id;
    // Each check below sets id before its lookup, so the value left in id at a break is exactly
    // the view that was not found.
    missingId: {
      id = R.id.connect_ll;
      LinearLayout connectLl = ViewBindings.findChildViewById(rootView, id);
      if (connectLl == null) {
        break missingId;
      }

      id = R.id.image_icon;
      AppCompatImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.no_device_ll;
      LinearLayout noDeviceLl = ViewBindings.findChildViewById(rootView, id);
      if (noDeviceLl == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_possess;
      AppCompatTextView tvPossess = ViewBindings.findChildViewById(rootView, id);
      if (tvPossess == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      AppCompatTextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all eight lookups returned non-null; the root cast here throws
      // ClassCastException if the layout root is another class.
      return new FragmentDeviceListBinding((ConstraintLayout) rootView, connectLl, imageIcon,
          ivBack, noDeviceLl, recyclerView, tvPossess, tvTip, tvTitle);
    }
    // For example, a layout lacking tv_tip yields "Missing required view with ID:
    // com.melravel.reefcolor:id/tv_tip".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
