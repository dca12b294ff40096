/*
 * Each constructor fixes kind and the types stored in holder and payload. Kind 0 holds a
 * PreviewAudioHolder and an audio path String; kind 1 holds a PreviewGalleryAdapter and a
 * GalleryItemHolder. The casts in onClick hold only because instances are built through these two
 * constructors.
 */
package app.preview.listener;

import app.picture.FeedbackState;
import app.picture.PreviewNavigationCallback;
import app.picture.PreviewScrollTask;

import android.text.TextUtils;
import android.view.View;

import com.luck.picture.lib.PictureSelectorPreviewFragment;
import com.luck.picture.lib.adapter.holder.PreviewAudioHolder;
import com.luck.picture.lib.adapter.holder.PreviewGalleryAdapter;
import com.luck.picture.lib.entity.LocalMedia;

/**
 * Click listener for the preview screen: kind 0 toggles audio playback in a
 * {@link PreviewAudioHolder}, any other kind selects a thumbnail of the preview gallery.
 */
public final class PreviewClickListener implements View.OnClickListener {

    public final int kind;
    public final Object holder;
    public final Object payload;
    public final LocalMedia media;

    public PreviewClickListener(PreviewAudioHolder holder, LocalMedia media, String audioPath) {
        this.kind = 0;
        this.holder = holder;
        this.media = media;
        this.payload = audioPath;
    }

    public PreviewClickListener(PreviewGalleryAdapter adapter, GalleryItemHolder itemHolder,
                                LocalMedia media) {
        this.kind = 1;
        this.holder = adapter;
        this.payload = itemHolder;
        this.media = media;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                PreviewAudioHolder audioHolder = (PreviewAudioHolder) this.holder;
                try {
                    if (com.bumptech.glide.d_2.m()) {
                        return;
                    }
                    ((FeedbackState) audioHolder.g).onPlayAudio(media.H);
                    // Three paths: if playing, pause, set q, update the controls and remove
                    // runnable r. If paused with q set, seek to m's progress and resume. Otherwise
                    // start fresh through PreviewAudioHolder.i with the stored path.
                    if (audioHolder.p.isPlaying()) {
                        audioHolder.p.pause();
                        audioHolder.q = true;
                        audioHolder.j(false);
                        audioHolder.h.removeCallbacks(audioHolder.r);
                        return;
                    }
                    if (audioHolder.q) {
                        audioHolder.p.seekTo(audioHolder.m.getProgress());
                        audioHolder.p.start();
                        audioHolder.h.post(audioHolder.r);
                        audioHolder.h.post(audioHolder.r);
                        audioHolder.l(true);
                        audioHolder.i.setImageResource(2131231158);
                        return;
                    }
                    PreviewAudioHolder.i(audioHolder, (String) this.payload);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default: {
                PreviewGalleryAdapter adapter = (PreviewGalleryAdapter) this.holder;
                // Clicks are ignored until the adapter has a c callback.
                GalleryClickCallback callback = adapter.c;
                if (callback != null) {
                    GalleryItemHolder itemHolder = (GalleryItemHolder) this.payload;
                    int currentPosition = itemHolder.getAbsoluteAdapterPosition();
                    PreviewNavigationCallback nav = (PreviewNavigationCallback) callback;
                    PictureSelectorPreviewFragment fragment = nav.fragment;
                    // Uses a string resource when fragment.k_2.k0 is empty.
                    String pictureType = TextUtils.isEmpty(fragment.k_2.k0)
                            ? fragment.getString(2131952155)
                            : fragment.k_2.k0;
                    // The position logic runs only if fragment.z is true, or B equals pictureType,
                    // or media.I equals B; otherwise the click does nothing.
                    boolean bucketChanged = fragment.z
                            || TextUtils.equals(fragment.B, pictureType)
                            || TextUtils.equals(media.I, fragment.B);
                    if (bucketChanged) {
                        if (!fragment.z) {
                            // When z is false, the index comes from media.t, minus one when C is
                            // true: t = 5 with C set gives 4.
                            currentPosition = fragment.C ? media.t - 1 : media.t;
                        }
                        // Skips the jump when the pager is already on that index and media.r is
                        // true.
                        boolean indexChanged = currentPosition != fragment.t.getCurrentItem()
                                || !media.r;
                        if (indexChanged) {
                            LocalMedia target = fragment.u.c(currentPosition);
                            // Stops if the item at that index in u differs from the clicked media
                            // in field i or h. A null target passes both checks and the jump goes
                            // ahead.
                            boolean pathDiffers = target != null
                                    && !TextUtils.equals(media.i, target.i);
                            boolean idDiffers = target != null && media.h != target.h;
                            if (pathDiffers || idDiffers) {
                                return;
                            }
                            // The adapter is re-set only when one is attached. Otherwise
                            // setCurrentItem runs on a pager with no adapter.
                            if (fragment.t.getAdapter() != null) {
                                fragment.t.setAdapter(null);
                                fragment.t.setAdapter(fragment.u);
                            }
                            // Jumps without animation, then calls J(media). The scroll task is
                            // posted so it runs after the jump has been queued on the pager.
                            fragment.t.setCurrentItem(currentPosition, false);
                            fragment.J(media);
                            fragment.t.post(new PreviewScrollTask(nav, currentPosition, 0));
                        }
                    }
                }
                return;
            }
        }
    }
}
