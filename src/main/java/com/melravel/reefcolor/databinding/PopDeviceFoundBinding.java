/*
 * Binds the pop_device_found layout, whose required children include the ConstraintLayout sections
 * foundConnectLl, iconContainer and notFoundLl, several image views, a Lottie animation view, text
 * views and a ViewPager2, all under a ConstraintLayout root. inflate creates the view tree and
 * bind resolves each of the 19 child IDs in declaration order. A single absent ID aborts with a
 * NullPointerException naming it, so a returned binding always has every field set. The binding
 * holds only these references and adds no behaviour of its own.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.melravel.reefcolor.R;

public final class PopDeviceFoundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout section bound as a whole, so one visibility change covers everything it
   * contains; notFoundLl and iconContainer are bound the same way.
   */
  @NonNull
  public final ConstraintLayout foundConnectLl;

  @NonNull
  public final ConstraintLayout iconContainer;

  @NonNull
  public final AppCompatImageView imgIcon;

  @NonNull
  public final AppCompatImageView imgIconBluetoothPhone;

  @NonNull
  public final AppCompatImageView imgIconClose;

  @NonNull
  public final AppCompatImageView imgIconDeviceOff;

  @NonNull
  public final AppCompatImageView imgIconNearbyphone;

  @NonNull
  public final AppCompatImageView imgIconQuestion;

  @NonNull
  public final AppCompatImageView imgLine1Bg;

  @NonNull
  public final AppCompatImageView imgLine2Bg;

  @NonNull
  public final AppCompatImageView imgLine3Bg;

  /**
   * A LottieAnimationView from the Lottie library; the binding only holds it and does not load or
   * start any animation.
   */
  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final ConstraintLayout notFoundLl;

  @NonNull
  public final AppCompatTextView tvConnect;

  @NonNull
  public final AppCompatTextView tvResearch;

  @NonNull
  public final AppCompatTextView tvSearchTip;

  @NonNull
  public final AppCompatTextView tvSearching;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * A ViewPager2 shows no pages until an adapter is set on it, and nothing here sets one.
   */
  @NonNull
  public final ViewPager2 vpIconCarousel;

  /**
   * Parameters follow the field order; the constructor stores them without checks, relying on bind
   * to pass only non-null views.
   */
  private PopDeviceFoundBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout foundConnectLl, @NonNull ConstraintLayout iconContainer,
      @NonNull AppCompatImageView imgIcon, @NonNull AppCompatImageView imgIconBluetoothPhone,
      @NonNull AppCompatImageView imgIconClose, @NonNull AppCompatImageView imgIconDeviceOff,
      @NonNull AppCompatImageView imgIconNearbyphone, @NonNull AppCompatImageView imgIconQuestion,
      @NonNull AppCompatImageView imgLine1Bg, @NonNull AppCompatImageView imgLine2Bg,
      @NonNull AppCompatImageView imgLine3Bg, @NonNull LottieAnimationView lottieView,
      @NonNull ConstraintLayout notFoundLl, @NonNull AppCompatTextView tvConnect,
      @NonNull AppCompatTextView tvResearch, @NonNull AppCompatTextView tvSearchTip,
      @NonNull AppCompatTextView tvSearching, @NonNull AppCompatTextView tvTitle,
      @NonNull ViewPager2 vpIconCarousel) {
    this.rootView = rootView;
    this.foundConnectLl = foundConnectLl;
    this.iconContainer = iconContainer;
    this.imgIcon = imgIcon;
    this.imgIconBluetoothPhone = imgIconBluetoothPhone;
    this.imgIconClose = imgIconClose;
    this.imgIconDeviceOff = imgIconDeviceOff;
    this.imgIconNearbyphone = imgIconNearbyphone;
    this.imgIconQuestion = imgIconQuestion;
    this.imgLine1Bg = imgLine1Bg;
    this.imgLine2Bg = imgLine2Bg;
    this.imgLine3Bg = imgLine3Bg;
    this.lottieView = lottieView;
    this.notFoundLl = notFoundLl;
    this.tvConnect = tvConnect;
    this.tvResearch = tvResearch;
    this.tvSearchTip = tvSearchTip;
    this.tvSearching = tvSearching;
    this.tvTitle = tvTitle;
    this.vpIconCarousel = vpIconCarousel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The root returned here is the ConstraintLayout that was passed to bind.
    return rootView;
  }

  @NonNull
  public static PopDeviceFoundBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root element's layout_ attributes are not applied at inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopDeviceFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the return value is the layout root, not parent; attaching happens
    // afterwards and then needs a non-null parent.
    View root = inflater.inflate(R.layout.pop_device_found, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a ConstraintLayout root holding all 19 IDs among its descendants, whether it came
   * from inflate or was inflated elsewhere.
   */
  @NonNull
  public static PopDeviceFoundBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Example: if img_icon_close is absent, the first four lookups succeed, the fifth breaks with
    // id set to R.id.img_icon_close, and the remaining 14 views are never looked up.
    missingId: {
      id = R.id.found_connect_ll;
      ConstraintLayout foundConnectLl = ViewBindings.findChildViewById(rootView, id);
      if (foundConnectLl == null) {
        break missingId;
      }

      id = R.id.icon_container;
      // findChildViewById searches below the root, so views nested inside the sections are found
      // as well, while the root's own ID never matches.
      ConstraintLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.imgIcon;
      AppCompatImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.img_icon_bluetooth_phone;
      AppCompatImageView imgIconBluetoothPhone = ViewBindings.findChildViewById(rootView, id);
      if (imgIconBluetoothPhone == null) {
        break missingId;
      }

      id = R.id.img_icon_close;
      AppCompatImageView imgIconClose = ViewBindings.findChildViewById(rootView, id);
      if (imgIconClose == null) {
        break missingId;
      }

      id = R.id.img_icon_device_off;
      AppCompatImageView imgIconDeviceOff = ViewBindings.findChildViewById(rootView, id);
      if (imgIconDeviceOff == null) {
        break missingId;
      }

      id = R.id.img_icon_nearbyphone;
      AppCompatImageView imgIconNearbyphone = ViewBindings.findChildViewById(rootView, id);
      if (imgIconNearbyphone == null) {
        break missingId;
      }

      id = R.id.img_icon_question;
      AppCompatImageView imgIconQuestion = ViewBindings.findChildViewById(rootView, id);
      if (imgIconQuestion == null) {
        break missingId;
      }

      id = R.id.imgLine1Bg;
      AppCompatImageView imgLine1Bg = ViewBindings.findChildViewById(rootView, id);
      if (imgLine1Bg == null) {
        break missingId;
      }

      id = R.id.imgLine2Bg;
      AppCompatImageView imgLine2Bg = ViewBindings.findChildViewById(rootView, id);
      if (imgLine2Bg == null) {
        break missingId;
      }

      id = R.id.imgLine3Bg;
      AppCompatImageView imgLine3Bg = ViewBindings.findChildViewById(rootView, id);
      if (imgLine3Bg == null) {
        break missingId;
      }

      id = R.id.lottieView;
      // LottieAnimationView is a third-party view type; it is found by ID exactly like the
      // platform views.
      LottieAnimationView lottieView = ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = R.id.not_found_ll;
      ConstraintLayout notFoundLl = ViewBindings.findChildViewById(rootView, id);
      if (notFoundLl == null) {
        break missingId;
      }

      id = R.id.tvConnect;
      AppCompatTextView tvConnect = ViewBindings.findChildViewById(rootView, id);
      if (tvConnect == null) {
        break missingId;
      }

      id = R.id.tvResearch;
      AppCompatTextView tvResearch = ViewBindings.findChildViewById(rootView, id);
      if (tvResearch == null) {
        break missingId;
      }

      id = R.id.tvSearchTip;
      AppCompatTextView tvSearchTip = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchTip == null) {
        break missingId;
      }

      id = R.id.tvSearching;
      AppCompatTextView tvSearching = ViewBindings.findChildViewById(rootView, id);
      if (tvSearching == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vp_icon_carousel;
      // The last lookup; only after it succeeds is the binding built.
      ViewPager2 vpIconCarousel = ViewBindings.findChildViewById(rootView, id);
      if (vpIconCarousel == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all 19 lookups and throws
      // ClassCastException for any other root type.
      return new PopDeviceFoundBinding((ConstraintLayout) rootView, foundConnectLl, iconContainer,
          imgIcon, imgIconBluetoothPhone, imgIconClose, imgIconDeviceOff, imgIconNearbyphone,
          imgIconQuestion, imgLine1Bg, imgLine2Bg, imgLine3Bg, lottieView, notFoundLl, tvConnect,
          tvResearch, tvSearchTip, tvSearching, tvTitle, vpIconCarousel);
    }
    // getResourceName maps the failed integer ID to its package:id/entry name for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller ever holds a binding with a missing
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
