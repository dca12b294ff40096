/*
 * Holds the cover, title and badge views of one album row and styles them once, from the global
 * selector style, when the holder is created.
 */
package ui.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.style.AlbumWindowStyle;

public final class AlbumViewHolder extends RecyclerView.ViewHolder {
    public final ImageView cover;
    public final TextView title;
    public final TextView badge;

    public AlbumViewHolder(View view) {
        super(view);
        this.cover = view.findViewById(2131362155);
        this.title = view.findViewById(2131362752);
        this.badge = view.findViewById(2131362785);

        // The bare getClass() call throws NullPointerException if selectorStyle is null, before
        // any view is styled.
        SelectorProviders.getInstance().getSelectorConfig().selectorStyle.getClass();
        AlbumWindowStyle albumWindowStyle = SelectorProviders.getInstance().getSelectorConfig().selectorStyle.getAlbumWindowStyle();
        int itemBackground = albumWindowStyle.getAlbumAdapterItemBackground();
        // A style value of 0 means unset and keeps the layout's default; the title size is applied
        // only when it is positive.
        if (itemBackground != 0) {
            view.setBackgroundResource(itemBackground);
        }
        int badgeBackground = albumWindowStyle.getAlbumAdapterItemSelectStyle();
        if (badgeBackground != 0) {
            this.badge.setBackgroundResource(badgeBackground);
        }
        int textColor = albumWindowStyle.getAlbumAdapterItemTitleColor();
        if (textColor != 0) {
            this.title.setTextColor(textColor);
        }
        int textSize = albumWindowStyle.getAlbumAdapterItemTitleSize();
        if (textSize > 0) {
            // setTextSize with one argument takes scaled pixels, so a size of 14 gives 14sp.
            this.title.setTextSize(textSize);
        }
    }
}
