/*
 * Binds the view_newbie_guide layout: a FrameLayout root containing a next button, a guide card, a
 * guide line and a highlight mask. The last three are the app's own view classes. inflate creates
 * the tree and bind fetches the four children by id, so callers reach them through typed public
 * fields. If any child is absent, bind throws before a binding exists and names the first absent
 * id.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;
import com.melravel.reefcolor.ui.guide.GuideCardView;
import com.melravel.reefcolor.ui.guide.GuideLineView;
import com.melravel.reefcolor.ui.guide.HighlightMaskView;

public final class ViewNewbieGuideBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton btnNext;

  @NonNull
  public final GuideCardView guideCardView;

  @NonNull
  public final GuideLineView guideLineView;

  @NonNull
  public final HighlightMaskView viewMask;

  private ViewNewbieGuideBinding(@NonNull FrameLayout rootView, @NonNull AppCompatButton btnNext,
      @NonNull GuideCardView guideCardView, @NonNull GuideLineView guideLineView,
      @NonNull HighlightMaskView viewMask) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.guideCardView = guideCardView;
    this.guideLineView = guideLineView;
    this.viewMask = viewMask;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNewbieGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree whose root has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNewbieGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_newbie_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNewbieGuideBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // Lookups follow field order, btn_next, guide_card_view, guide_line_view, view_mask, and the
      // first missing one is the one reported.
      id = R.id.btn_next;
      AppCompatButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.guide_card_view;
      GuideCardView guideCardView = ViewBindings.findChildViewById(rootView, id);
      if (guideCardView == null) {
        break missingId;
      }

      id = R.id.guide_line_view;
      GuideLineView guideLineView = ViewBindings.findChildViewById(rootView, id);
      if (guideLineView == null) {
        break missingId;
      }

      id = R.id.view_mask;
      HighlightMaskView viewMask = ViewBindings.findChildViewById(rootView, id);
      if (viewMask == null) {
        break missingId;
      }

      // Reached only once all four children are non-null; the FrameLayout cast of the root happens
      // here, after the lookups.
      return new ViewNewbieGuideBinding((FrameLayout) rootView, btnNext, guideCardView,
          guideLineView, viewMask);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
