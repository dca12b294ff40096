package app.picture

import app.util.ContextUtils
import com.luck.picture.lib.PictureSelectorFragment
import com.luck.picture.lib.config.PictureSelectionConfig
import ui.album.AlbumActionListener
import ui.album.AlbumCallback
import ui.album.AlbumItemListener
import ui.album.AlbumListener
import ui.preview.PreviewCallback
import ui.selector.SelectorCallback

/**
 * Glide 缓存清理工具
 */
class GlideCacheClearer(private val mFragment: PictureSelectorFragment) : SelectorCallback, AlbumCallback,
    AlbumItemListener, AlbumListener, PreviewCallback, AlbumActionListener {

    /**
     * Does nothing unless PictureSelectionConfig.R0 is set. The `!!` throws if the fragment has no
     * context, for example after it is detached.
     */
    fun clearGlideCache() {
        if (PictureSelectionConfig.R0 != null) {
            val context = mFragment.context!!
            // The call is skipped once the context is no longer alive.
            if (ContextUtils.isContextAlive(context)) {
                com.bumptech.glide.b_2.b(context).b(context).o()
            }
        }
    }
}
