/*
 * Wraps a filter selector layout that holds a single RecyclerView inside a FrameLayout root.
 * inflate creates the view detached and attaches it if asked. bind then locates the list by id,
 * casting the root only after the lookup succeeds.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;

/**
 * Binding for filter selector layout.
 */
public final class LayoutFilterSelectorBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  /**
   * Required child; bind never returns without it.
   */
  @NonNull public final RecyclerView filterRecyclerView;

  @NonNull public static LayoutFilterSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return LayoutFilterSelectorBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFilterSelectorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_filter_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return LayoutFilterSelectorBinding.bind(root);
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  private LayoutFilterSelectorBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView filterRecyclerView) {
    this.rootView = rootView;
    this.filterRecyclerView = filterRecyclerView;
  }

  @NonNull
  public static LayoutFilterSelectorBinding bind(@NonNull View rootView) {
    // If the list is absent, the NullPointerException is thrown before the FrameLayout cast, so a
    // layout missing this id reports that rather than a ClassCastException.
    int id = R.id.filter_recycler_view;
    RecyclerView filterRecyclerView = ViewBindings.findChildViewById(rootView, id);
    if (filterRecyclerView == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    // Unlike the card bindings, the root is not also exposed as a public field; only getRoot
    // returns it.
    return new LayoutFilterSelectorBinding((FrameLayout) rootView, filterRecyclerView);
  }
}
