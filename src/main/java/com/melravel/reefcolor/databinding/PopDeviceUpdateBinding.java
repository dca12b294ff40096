/*
 * Wraps the pop_device_update layout in typed fields so callers can reach its version,
 * download-progress and update-action views without their own lookups. Both inflate overloads end
 * in bind. bind resolves every child id in a fixed order, and the private constructor only stores
 * what bind found, so each public field is set once and is non-null for the object's whole life.
 * If the layout lacks any of the thirteen child ids, or its root is not a ConstraintLayout, bind
 * throws instead of returning a partly filled object.
 */
package com.melravel.reefcolor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melravel.reefcolor.R;

public final class PopDeviceUpdateBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed only through getRoot as the ViewBinding
   * contract requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clDownload;

  @NonNull
  public final ConstraintLayout clVersion;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final AppCompatTextView tvCurrentVersion;

  @NonNull
  public final AppCompatTextView tvDownloadStatus;

  @NonNull
  public final AppCompatTextView tvNewVersion;

  @NonNull
  public final AppCompatTextView tvTips1;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvUpdateContent;

  @NonNull
  public final AppCompatTextView tvUpdateLater;

  @NonNull
  public final AppCompatTextView tvUpdateNow;

  @NonNull
  public final AppCompatTextView tvUpdateProgress;

  @NonNull
  public final LinearLayout updateContentLl;

  /**
   * Private so that the only way to get an instance is through bind, which has already checked
   * each argument against null.
   */
  private PopDeviceUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDownload, @NonNull ConstraintLayout clVersion,
      @NonNull ProgressBar progress, @NonNull AppCompatTextView tvCurrentVersion,
      @NonNull AppCompatTextView tvDownloadStatus, @NonNull AppCompatTextView tvNewVersion,
      @NonNull AppCompatTextView tvTips1, @NonNull AppCompatTextView tvTitle,
      @NonNull AppCompatTextView tvUpdateContent, @NonNull AppCompatTextView tvUpdateLater,
      @NonNull AppCompatTextView tvUpdateNow, @NonNull AppCompatTextView tvUpdateProgress,
      @NonNull LinearLayout updateContentLl) {
    this.rootView = rootView;
    this.clDownload = clDownload;
    this.clVersion = clVersion;
    this.progress = progress;
    this.tvCurrentVersion = tvCurrentVersion;
    this.tvDownloadStatus = tvDownloadStatus;
    this.tvNewVersion = tvNewVersion;
    this.tvTips1 = tvTips1;
    this.tvTitle = tvTitle;
    this.tvUpdateContent = tvUpdateContent;
    this.tvUpdateLater = tvUpdateLater;
    this.tvUpdateNow = tvUpdateNow;
    this.tvUpdateProgress = tvUpdateProgress;
    this.updateContentLl = updateContentLl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopDeviceUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent: the root's layout_* attributes get no container to
    // build layout params from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopDeviceUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root from it.
    // Attaching is kept false here and done by hand below, so bind receives the same root View
    // whether or not it is added.
    View root = inflater.inflate(R.layout.pop_device_update, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopDeviceUpdateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its id in id and breaks out of this labelled block on a null
    // result, so after the block id holds exactly the first id that was not found. For example, if
    // both cl_download and progress were missing, only cl_download would be reported, because the
    // checks run in the listed order.
    missingId: {
      id = R.id.cl_download;
      ConstraintLayout clDownload = ViewBindings.findChildViewById(rootView, id);
      if (clDownload == null) {
        break missingId;
      }

      id = R.id.cl_version;
      ConstraintLayout clVersion = ViewBindings.findChildViewById(rootView, id);
      if (clVersion == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_current_version;
      AppCompatTextView tvCurrentVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentVersion == null) {
        break missingId;
      }

      id = R.id.tv_download_status;
      AppCompatTextView tvDownloadStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadStatus == null) {
        break missingId;
      }

      id = R.id.tv_new_version;
      AppCompatTextView tvNewVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvNewVersion == null) {
        break missingId;
      }

      id = R.id.tv_tips1;
      AppCompatTextView tvTips1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTips1 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_update_content;
      AppCompatTextView tvUpdateContent = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateContent == null) {
        break missingId;
      }

      id = R.id.tv_update_later;
      AppCompatTextView tvUpdateLater = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateLater == null) {
        break missingId;
      }

      id = R.id.tv_update_now;
      AppCompatTextView tvUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateNow == null) {
        break missingId;
      }

      id = R.id.tv_update_progress;
      AppCompatTextView tvUpdateProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateProgress == null) {
        break missingId;
      }

      id = R.id.update_content_ll;
      LinearLayout updateContentLl = ViewBindings.findChildViewById(rootView, id);
      if (updateContentLl == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The cast needs the layout's root to be a
      // ConstraintLayout, otherwise a ClassCastException is thrown here.
      return new PopDeviceUpdateBinding((ConstraintLayout) rootView, clDownload, clVersion,
          progress, tvCurrentVersion, tvDownloadStatus, tvNewVersion, tvTips1, tvTitle,
          tvUpdateContent, tvUpdateLater, tvUpdateNow, tvUpdateProgress, updateContentLl);
    }
    // Turns the failing numeric id into its full resource name, so the thrown NullPointerException
    // names the exact view absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
