/*
 * Serves several buttons of PhotoDetailActivity, choosing the behaviour by action code. Code 0
 * returns RESULT_OK asking the caller to open the picker, 1 closes, 2 opens the editor, 3 shares,
 * and any other code asks to delete. Actions 2 and 3 do nothing when mediaUri is null, and the
 * delete path just closes.
 */
package com.melravel.reefcolor.ui

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.melravel.reefcolor.R
import com.melravel.reefcolor.ui.reef.PhotoEditorActivity
import app.ui.callbacks.FilterRegistry as FilterCatalog

class PhotoDetailClickListener(private val activity: PhotoDetailActivity, private val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("extra_open_picker", true))
                activity.finish()
            }
            1 -> activity.finish()
            2 -> {
                val uri: Uri? = activity.mediaUri
                if (uri != null) {
                    // A missing name falls back to "Dive". A name absent from the catalog leaves
                    // filterResource null, and that null is what gets put as the extra.
                    val filterName = activity.filterName ?: "Dive"
                    val filterResource = FilterCatalog.filtersByName[filterName]?.resource
                    val intent = Intent(activity, PhotoEditorActivity::class.java)
                    intent.putExtra("media_uri", uri)
                    intent.putExtra("exif_filter_name", filterName)
                    intent.putExtra("exif_filter_resource", filterResource)
                    activity.startActivity(intent)
                }
            }
            3 -> {
                val uri: Uri? = activity.mediaUri
                if (uri != null) {
                    // Fall back to the file extension when the resolver has no MIME type
                    val type = activity.contentResolver.getType(uri)
                        ?: if (uri.toString().endsWith(".mp4", ignoreCase = true)) "video/*" else "image/*"
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = type
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    // The read grant covers the intent's data and clipData, so the uri is also
                    // placed in clipData for the chosen target to read.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.clipData = ClipData.newRawUri(null, uri)
                    activity.startActivity(Intent.createChooser(intent, null))
                }
            }
            else -> {
                val uri: Uri? = activity.mediaUri
                // With no uri there is nothing to delete, so the screen simply closes.
                if (uri == null) {
                    activity.finish()
                    return
                }
                // Deletion runs only from the positive button, and the activity then finishes
                // whatever the delete call returns; cancel just closes the dialog.
                AlertDialog.Builder(activity).setMessage(activity.getString(R.string.photo_edit_delete_confirm) + "?")
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton(R.string.delete_action, { _, _ -> activity.contentResolver.delete(uri, null, null); activity.finish() })
                    .show()
            }
        }
    }
}
