/*
 * Turns a long press on a preview-gallery thumbnail into a drag. The adapter's d field is cast to
 * GalleryDragCallback, which supplies the fragment, whose activity provides the vibrator, and the
 * ItemTouchHelper that performs the drag.
 */
package app.preview.listener;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import app.picture.GalleryDragCallback;

import com.luck.picture.lib.PictureSelectorPreviewFragment;
import com.luck.picture.lib.adapter.holder.PreviewGalleryAdapter;

/**
 * Long press on a gallery thumbnail: vibrates and starts dragging it, except for the
 * last item when the selection is full.
 */
public final class GalleryDragListener implements View.OnLongClickListener {

    public final PreviewGalleryAdapter adapter;
    public final GalleryItemHolder viewHolder;

    public GalleryDragListener(PreviewGalleryAdapter adapter, GalleryItemHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean onLongClick(View v) {
        // When adapter.d is null nothing happens, but the press is still reported as consumed.
        if (this.adapter.d != null) {
            GalleryItemHolder holder = this.viewHolder;
            holder.getAbsoluteAdapterPosition();
            GalleryDragCallback callback = (GalleryDragCallback) this.adapter.d;
            PictureSelectorPreviewFragment fragment = callback.fragment;
            ((Vibrator) fragment.getActivity_2()
                    .getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
            // A drag starts whenever the size of fragment.R.a differs from fragment.k_2.r. When
            // the two are equal, the holder at the last layout position of that list is not
            // dragged. For example, with 3 items and r equal to 3, position 2 only vibrates.
            if (fragment.R.a.size() != fragment.k_2.r) {
                callback.itemTouchHelper.startDrag(holder);
            } else if (holder.getLayoutPosition()
                    != fragment.R.a.size() - 1) {
                callback.itemTouchHelper.startDrag(holder);
            }
        }
        return true;
    }
}
