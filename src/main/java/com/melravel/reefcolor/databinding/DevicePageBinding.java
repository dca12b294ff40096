/*
 * Binds the device_page layout, exposing its ConstraintLayout root, a BottomNavigationView, two
 * plain Views and a ViewPager2. The inflate overloads feed the new root into bind, which checks
 * the four ids in field order and throws on the first one absent.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melravel.reefcolor.R;

public final class DevicePageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  /**
   * Declared as plain View, so whatever view class carries v_boottom_bg passes the lookup; the
   * same holds for vFilter.
   */
  @NonNull
  public final View vBoottomBg;

  @NonNull
  public final View vFilter;

  @NonNull
  public final ViewPager2 viewPager;

  private DevicePageBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull View vBoottomBg, @NonNull View vFilter,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.vBoottomBg = vBoottomBg;
    this.vFilter = vFilter;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevicePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevicePageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Not attaching during inflation keeps the returned view the layout root that bind needs; a
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.device_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevicePageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // If both bottom_navigation and viewPager are absent, the message names bottom_navigation,
      // checked first of the four.
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.v_boottom_bg;
      View vBoottomBg = ViewBindings.findChildViewById(rootView, id);
      if (vBoottomBg == null) {
        break missingId;
      }

      id = R.id.v_filter;
      View vFilter = ViewBindings.findChildViewById(rootView, id);
      if (vFilter == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast; otherwise ClassCastException escapes
      // instead of the missing-view error.
      return new DevicePageBinding((ConstraintLayout) rootView, bottomNavigation, vBoottomBg,
          vFilter, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
