/*
 * Binds the bottomsheet_inspiration_detail layout to a holder whose fields are its
 * ConstraintLayout root, a close TextView and a ViewPager2. Both inflate overloads build the view
 * tree and pass its root to bind. bind finds each required child by id and either builds the
 * holder or throws. Callers place getRoot in the UI and reach the children through the public
 * fields.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.melravel.reefcolor.R;

public final class BottomsheetInspirationDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final ViewPager2 vpFilters;

  private BottomsheetInspirationDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnClose, @NonNull ViewPager2 vpFilters) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.vpFilters = vpFilters;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetInspirationDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetInspirationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent yields matching layout params, while false keeps the return
    // value the new root instead of the parent, and bind must receive that root; attaching is done
    // below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.bottomsheet_inspiration_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetInspirationDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btn_close;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.vp_filters;
      ViewPager2 vpFilters = ViewBindings.findChildViewById(rootView, id);
      if (vpFilters == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type fails
      // here with ClassCastException.
      return new BottomsheetInspirationDetailBinding((ConstraintLayout) rootView, btnClose,
          vpFilters);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
