/*
 * Wraps the inflated popup_permissions layout and holds typed references to its views. There are
 * four ConstraintLayout rows, for Bluetooth, camera, location and audio recording, and each row
 * has an icon, a switch, a title and a description. A title and a next-step text sit alongside the
 * rows. Callers either call inflate, which inflates the layout and passes its root to bind, or
 * call bind directly on a root that already exists. bind resolves every required child once, so
 * later code reads the public fields instead of repeating lookups. If any child is missing, bind
 * throws before an instance exists. Because the fields are final, a binding stays tied to the view
 * tree it was built from.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;

/**
 * Instances can only be made through bind, because the constructor is private, so every public
 * field is non-null once an instance exists.
 */
public final class PopupPermissionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout blurView;

  @NonNull
  public final ConstraintLayout clBluetooth;

  @NonNull
  public final ConstraintLayout clCamera;

  @NonNull
  public final ConstraintLayout clLocation;

  @NonNull
  public final ConstraintLayout clRecordAudio;

  @NonNull
  public final ImageView ivBluetooth;

  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final ImageView ivLocation;

  @NonNull
  public final ImageView ivRecordAudio;

  @NonNull
  public final Switch swiBluetooth;

  @NonNull
  public final Switch swiCamera;

  @NonNull
  public final Switch swiLocation;

  @NonNull
  public final Switch swiRecordAudio;

  @NonNull
  public final TextView tvBluetooth;

  @NonNull
  public final TextView tvBluetoothDesc;

  @NonNull
  public final TextView tvCamera;

  @NonNull
  public final TextView tvCameraDesc;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvLocationDesc;

  @NonNull
  public final TextView tvNextStep;

  @NonNull
  public final TextView tvRecordAudio;

  @NonNull
  public final TextView tvRecordAudioDesc;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only stores references, with no lookups or checks; it relies on bind having confirmed that
   * every view is non-null.
   */
  private PopupPermissionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout blurView, @NonNull ConstraintLayout clBluetooth,
      @NonNull ConstraintLayout clCamera, @NonNull ConstraintLayout clLocation,
      @NonNull ConstraintLayout clRecordAudio, @NonNull ImageView ivBluetooth,
      @NonNull ImageView ivCamera, @NonNull ImageView ivLocation, @NonNull ImageView ivRecordAudio,
      @NonNull Switch swiBluetooth, @NonNull Switch swiCamera, @NonNull Switch swiLocation,
      @NonNull Switch swiRecordAudio, @NonNull TextView tvBluetooth,
      @NonNull TextView tvBluetoothDesc, @NonNull TextView tvCamera,
      @NonNull TextView tvCameraDesc, @NonNull TextView tvLocation,
      @NonNull TextView tvLocationDesc, @NonNull TextView tvNextStep,
      @NonNull TextView tvRecordAudio, @NonNull TextView tvRecordAudioDesc,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.clBluetooth = clBluetooth;
    this.clCamera = clCamera;
    this.clLocation = clLocation;
    this.clRecordAudio = clRecordAudio;
    this.ivBluetooth = ivBluetooth;
    this.ivCamera = ivCamera;
    this.ivLocation = ivLocation;
    this.ivRecordAudio = ivRecordAudio;
    this.swiBluetooth = swiBluetooth;
    this.swiCamera = swiCamera;
    this.swiLocation = swiLocation;
    this.swiRecordAudio = swiRecordAudio;
    this.tvBluetooth = tvBluetooth;
    this.tvBluetoothDesc = tvBluetoothDesc;
    this.tvCamera = tvCamera;
    this.tvCameraDesc = tvCameraDesc;
    this.tvLocation = tvLocation;
    this.tvLocationDesc = tvLocationDesc;
    this.tvNextStep = tvNextStep;
    this.tvRecordAudio = tvRecordAudio;
    this.tvRecordAudioDesc = tvRecordAudioDesc;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params suited to the parent's type
    // without attaching; attaching happens below only when asked.
    View root = inflater.inflate(R.layout.popup_permissions, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    // The returned binding's getRoot is this root, whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static PopupPermissionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of another type throws ClassCastException
      // rather than the missing-view error.
      ConstraintLayout blurView = (ConstraintLayout) rootView;
      // Each step stores the id first, so a null lookup that breaks out leaves id holding the id
      // that failed. Example: if cl_location is absent, cl_bluetooth and cl_camera pass, id
      // becomes R.id.cl_location, the lookup returns null, and the exception below names that
      // entry.
      id = R.id.cl_bluetooth;
      // Searches below the root and returns null when no view has the id; a view with the right id
      // but the wrong class fails with ClassCastException at this assignment instead.
      ConstraintLayout clBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (clBluetooth == null) {
        break missingId;
      }

      id = R.id.cl_camera;
      ConstraintLayout clCamera = ViewBindings.findChildViewById(rootView, id);
      if (clCamera == null) {
        break missingId;
      }

      id = R.id.cl_location;
      ConstraintLayout clLocation = ViewBindings.findChildViewById(rootView, id);
      if (clLocation == null) {
        break missingId;
      }

      id = R.id.cl_record_audio;
      ConstraintLayout clRecordAudio = ViewBindings.findChildViewById(rootView, id);
      if (clRecordAudio == null) {
        break missingId;
      }

      id = R.id.iv_bluetooth;
      ImageView ivBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (ivBluetooth == null) {
        break missingId;
      }

      id = R.id.iv_camera;
      ImageView ivCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.iv_location;
      ImageView ivLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivLocation == null) {
        break missingId;
      }

      id = R.id.iv_record_audio;
      ImageView ivRecordAudio = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordAudio == null) {
        break missingId;
      }

      id = R.id.swi_bluetooth;
      Switch swiBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (swiBluetooth == null) {
        break missingId;
      }

      id = R.id.swi_camera;
      Switch swiCamera = ViewBindings.findChildViewById(rootView, id);
      if (swiCamera == null) {
        break missingId;
      }

      id = R.id.swi_location;
      Switch swiLocation = ViewBindings.findChildViewById(rootView, id);
      if (swiLocation == null) {
        break missingId;
      }

      id = R.id.swi_record_audio;
      Switch swiRecordAudio = ViewBindings.findChildViewById(rootView, id);
      if (swiRecordAudio == null) {
        break missingId;
      }

      id = R.id.tv_bluetooth;
      TextView tvBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetooth == null) {
        break missingId;
      }

      id = R.id.tv_bluetooth_desc;
      TextView tvBluetoothDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetoothDesc == null) {
        break missingId;
      }

      id = R.id.tv_camera;
      TextView tvCamera = ViewBindings.findChildViewById(rootView, id);
      if (tvCamera == null) {
        break missingId;
      }

      id = R.id.tv_camera_desc;
      TextView tvCameraDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraDesc == null) {
        break missingId;
      }

      id = R.id.tv_location;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tv_location_desc;
      TextView tvLocationDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationDesc == null) {
        break missingId;
      }

      id = R.id.tv_next_step;
      TextView tvNextStep = ViewBindings.findChildViewById(rootView, id);
      if (tvNextStep == null) {
        break missingId;
      }

      id = R.id.tv_record_audio;
      TextView tvRecordAudio = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordAudio == null) {
        break missingId;
      }

      id = R.id.tv_record_audio_desc;
      TextView tvRecordAudioDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordAudioDesc == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all 22 lookups return non-null; the root is cast again, passed first,
      // and followed by the views in field order.
      return new PopupPermissionsBinding((ConstraintLayout) rootView, blurView, clBluetooth,
          clCamera, clLocation, clRecordAudio, ivBluetooth, ivCamera, ivLocation, ivRecordAudio,
          swiBluetooth, swiCamera, swiLocation, swiRecordAudio, tvBluetooth, tvBluetoothDesc,
          tvCamera, tvCameraDesc, tvLocation, tvLocationDesc, tvNextStep, tvRecordAudio,
          tvRecordAudioDesc, tvTitle);
    }
    // Turns the numeric id back into its package:type/entry name, for example a form like
    // com.melravel.reefcolor:id/tv_title. The message then names the layout entry rather than a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, because the lookups after it never run, so supplying
    // that view may expose the next missing one on the following call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
