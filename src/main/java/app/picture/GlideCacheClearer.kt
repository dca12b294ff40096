package app.picture

import app.util.AppUtils as ContextUtils
import com.luck.picture.lib.PictureSelectorFragment
import com.luck.picture.lib.config.SelectorProviders
import ui.album.AlbumActionListener
import ui.album.AlbumCallback
import ui.album.AlbumItemListener
import ui.album.AlbumListener
import ui.preview.PreviewCallback
import ui.selector.SelectorCallback

/**
 * Glide 缓存清理工具
 */
class GlideCacheClearer(@JvmField val fragment: PictureSelectorFragment) : SelectorCallback, AlbumCallback,
    AlbumItemListener, AlbumListener, PreviewCallback, AlbumActionListener {

    /**
     * Does nothing unless the selector config has an image engine. The `!!` throws if the fragment has no
     * context, for example after it is detached.
     */
    fun clearGlideCache() {
        if (SelectorProviders.getInstance().selectorConfig.imageEngine != null) {
            val context = fragment.context!!
            // The call is skipped once the context is no longer alive.
            if (ContextUtils.isContextAlive(context)) {
                com.bumptech.glide.Glide.with(context).pauseRequests()
            }
        }
    }
}
