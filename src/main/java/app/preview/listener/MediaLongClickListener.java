/*
 * Turns a long press on a grid item into the start of slide selection. It runs only when the
 * fragment has a SlideSelectTouchListener F and the config flag H0 is set; it then vibrates, sets
 * the listener's a and its four position fields for this item, and fills the dispatcher's extra
 * set from the current selection before selecting the pressed item.
 */
package app.preview.listener;

import android.os.Vibrator;
import android.view.View;

import app.bridge.ActionDispatcher;
import media.MediaSelection;
import app.picture.GlideCacheClearer;

import com.luck.picture.lib.PictureSelectorFragment;
import com.luck.picture.lib.adapter.holder.BaseRecyclerMediaHolder;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.widget.SlideSelectTouchListener;

import java.util.HashSet;

import album.HolderCallback;

/**
 * Starts slide selection from the long-pressed item.
 */
public final class MediaLongClickListener implements View.OnLongClickListener {
    public final BaseRecyclerMediaHolder holder;
    public final int position;

    public MediaLongClickListener(BaseRecyclerMediaHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        HolderCallback holderCallback = this.holder.k;
        if (holderCallback != null) {
            PictureSelectorFragment pictureSelectorFragment =
                    ((GlideCacheClearer) holderCallback).fragment;

            if (pictureSelectorFragment.F != null
                    && pictureSelectorFragment.k_2.H0) {
                // The vibrator service is looked up by its context name, and vibrate(50L) gives a
                // 50 millisecond pulse.
                Vibrator vibrator = (Vibrator) pictureSelectorFragment.getActivity_2().getSystemService("vibrator");
                vibrator.vibrate(50L);
                SlideSelectTouchListener slideSelectTouchListener =
                        pictureSelectorFragment.F;
                // All four position fields start at the pressed index.
                slideSelectTouchListener.a = true;
                slideSelectTouchListener.b = this.position;
                slideSelectTouchListener.c = this.position;
                slideSelectTouchListener.i = this.position;
                slideSelectTouchListener.j = this.position;
                ActionDispatcher dispatcher = slideSelectTouchListener.k;
                if (dispatcher != null) {
                    // extra gets a new set on every long press, so no entries from an earlier
                    // press remain.
                    dispatcher.extra = new HashSet();
                    ActionDispatcher targetDispatcher = (ActionDispatcher) dispatcher.target;
                    int i = 0;
                    // Adds the t value of each selected item to the target's set, then copies that
                    // whole set into extra; with two selected items whose t values are 4 and 9,
                    // extra ends with 4 and 9 plus anything the target set already held.
                    while (true) {
                        int size = MediaSelection.selectedList.size();
                        HashSet hashSet = (HashSet) targetDispatcher.target;
                        if (i >= size) {
                            ((HashSet) dispatcher.extra).addAll(hashSet);
                            ((HashSet) dispatcher.extra).contains(this.position);
                            ((HashSet) dispatcher.extra).contains(this.position);
                            // The pressed item is selected only after extra has been filled.
                            targetDispatcher.selectItem(this.position);
                            break;
                        } else {
                            hashSet.add(((LocalMedia) MediaSelection.getSelectedResult().get(i)).t);
                            i++;
                        }
                    }
                }
            }
        }
        // The long press is always reported as not consumed.
        return false;
    }
}
