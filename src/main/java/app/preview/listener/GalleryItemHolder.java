/*
 * View holder for one preview-gallery thumbnail. The constructor finds its check icon, mask and
 * two badge views, then applies resources and a square size from the selector's main style. It
 * therefore needs SelectorProviders to already have a config.
 */
package app.preview.listener;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.style.SelectMainStyle;

public final class GalleryItemHolder extends RecyclerView.ViewHolder {
    public final ImageView checkIcon;
    public final View selectedMask;

    public final ImageView badgeOne;

    public final ImageView badgeTwo;

    public GalleryItemHolder(View view) {
        super(view);

        this.badgeOne = view.findViewById(2131362246);
        this.badgeTwo = view.findViewById(2131362248);
        this.checkIcon = view.findViewById(2131362244);
        this.selectedMask = view.findViewById(2131362811);

        SelectMainStyle style = SelectorProviders.getInstance().getSelectorConfig().selectorStyle.getSelectMainStyle();
        int checkIconResId = style.getAdapterImageEditorResources();
        // A style value of 0 means no override, so the image set in the layout stays.
        if (checkIconResId != 0) {
            this.checkIcon.setImageResource(checkIconResId);
        }
        int maskResId = style.getAdapterPreviewGalleryFrameResource();
        if (maskResId != 0) {
            this.selectedMask.setBackgroundResource(maskResId);
        }
        int imageSize = style.getAdapterPreviewGalleryItemSize();
        // Applies the style size as a square. A size of 0 or below keeps the layout's own
        // parameters.
        if (imageSize > 0) {
            view.setLayoutParams(
                    new RelativeLayout.LayoutParams(imageSize, imageSize));
        }
    }
}
