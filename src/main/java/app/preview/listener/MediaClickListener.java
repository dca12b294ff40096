/*
 * Decides what a tap on a grid item does. Nothing happens when the item's M flag is set or the
 * holder has no callback k. Depending on the checks E, F and A on the item's v and on config
 * flags, the tap either becomes a click on c_3 or goes to the fragment behind k to open the item.
 */
package app.preview.listener;

import android.view.View;
import android.widget.TextView;

import media.MediaSelection;
import app.picture.GlideCacheClearer;

import com.luck.picture.lib.PictureSelectorFragment;
import com.luck.picture.lib.adapter.holder.BaseRecyclerMediaHolder;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import album.HolderCallback;

/**
 * Handles a click on a media item: either toggles its selection or opens it.
 */
public final class MediaClickListener implements View.OnClickListener {
    public final BaseRecyclerMediaHolder holder;
    public final LocalMedia media;
    public final int position;

    public MediaClickListener(BaseRecyclerMediaHolder holder, LocalMedia media, int position) {
        this.holder = holder;
        this.media = media;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        LocalMedia localMedia = this.media;
        // A set M flag makes the item ignore taps.
        if (!localMedia.M) {
            BaseRecyclerMediaHolder baseRecyclerMediaHolder = this.holder;
            if (baseRecyclerMediaHolder.k != null) {
                // Leaving this block means the item is opened instead of toggled
                openItem:
                {
                    // The item is opened at once when E holds for v and O is set, or when j is
                    // set; otherwise it goes through the F and A checks below.
                    if ((!com.sensetime.renderlib.a_2.E(localMedia.v) || !baseRecyclerMediaHolder.e_2.O) && !baseRecyclerMediaHolder.e_2.j) {
                        // An item passing F is opened when P is set or q is 1; otherwise it goes
                        // on to the A check.
                        if (com.sensetime.renderlib.a_2.F(localMedia.v)) {
                            PictureSelectionConfig pictureSelectionConfig = baseRecyclerMediaHolder.e_2;
                            if (pictureSelectionConfig.P || pictureSelectionConfig.q == 1) {
                                break openItem;
                            }
                        }
                        // An item failing A is toggled through a click on c_3 and is not opened.
                        if (!com.sensetime.renderlib.a_2.A(localMedia.v)) {
                            baseRecyclerMediaHolder.c_3.performClick();
                            return;
                        }
                        PictureSelectionConfig pictureSelectionConfig = baseRecyclerMediaHolder.e_2;
                        // An item passing A is toggled unless Q is set or q is 1, in which case it
                        // is opened.
                        if (!pictureSelectionConfig.Q && pictureSelectionConfig.q != 1) {
                            baseRecyclerMediaHolder.c_3.performClick();
                            return;
                        }
                    }
                }
                HolderCallback holderCallback = baseRecyclerMediaHolder.k;
                TextView textView = baseRecyclerMediaHolder.b;
                GlideCacheClearer clearer = (GlideCacheClearer) holderCallback;
                PictureSelectorFragment pictureSelectorFragment = clearer.fragment;
                PictureSelectionConfig config = pictureSelectorFragment.k_2;
                // With q equal to 1 and j set, the whole selection is cleared first, then e is
                // called for this item and g() runs only when e returns 0.
                if (config.q == 1 && config.j) {
                    MediaSelection.clearSelection();

                    if (pictureSelectorFragment.e(localMedia, false) == 0) {
                        pictureSelectorFragment.g();
                    }
                } else if (!com.bumptech.glide.d_2.m()) {
                    PictureSelectorFragment.B(pictureSelectorFragment, this.position, false);
                }
            }
        }
    }
}
