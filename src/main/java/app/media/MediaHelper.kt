/*
 * Gathers media helpers behind several library interfaces. The static functions check and request
 * Android storage or media permissions, pick a LUT format from a file extension, and lazily create
 * one shared instance with mode 0. An instance acts as a Glide bitmap pool that keeps nothing,
 * since it allocates on every get and recycles on every put, and as a Lifecycle that starts each
 * listener at once. It also creates a new SHA-256 digest each time create() is called and feeds a
 * file descriptor into MediaMetadataRetriever or MediaExtractor. The constructor's mode decides
 * which descriptor type those two source setters expect.
 */
package app.media

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.ParcelFileDescriptor
import androidx.core.content.ContextCompat
import com.luck.picture.lib.basic.PictureCommonFragment
import com.luck.picture.lib.permissions.PermissionResultCallback as LifecycleListener
import com.melravel.reefcolor.filter.LutFormat
import app.util.AppUtils
import com.bumptech.glide.load.Option
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.manager.Lifecycle
import decoder.ResourceEncoder
import okio.Path
import okio.Path.Companion.toPath
import pool.ObjectFactory
import pool.Resetter
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class MediaHelper(@JvmField val mode: Int) : Lifecycle, BitmapPool, ResourceEncoder, ObjectFactory, Option.CacheKeyUpdater<Any>, Resetter {

    companion object {
        @JvmStatic
        fun isNotClassFile(path: Path): Boolean {
            val root = "/".toPath()
            // The check ignores case, so "Foo.CLASS" returns false, and a name with no extension
            // returns true.
            return !path.name.endsWith(".class", true)
        }

        /** 判断存储权限  */
        @JvmStatic
        fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
            // Returns false at the first permission that is not granted. An empty array returns
            // true.
            permissions.forEach {
                if (ContextCompat.checkSelfPermission(
                        context.applicationContext,
                        it
                    ) != PackageManager.PERMISSION_GRANTED
                )
                    return false
            }
            return true
        }

        @JvmStatic
        fun formatOf(sourcePath: String): LutFormat = when {
            sourcePath.endsWith(".png", true) -> LutFormat.PNG
            sourcePath.endsWith(".zip", true) -> LutFormat.LZIP
            else -> LutFormat.CUBE
        }

        @JvmField
        var mInstance: MediaHelper? = null

        @JvmStatic
        val instance: MediaHelper?
            get() {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance. The shared instance uses mode 0, so the source setters expect a
                // ParcelFileDescriptor.
                if (mInstance == null) {
                    synchronized(MediaHelper::class.java) {
                        if (mInstance == null) {
                            mInstance = MediaHelper(0)
                        }
                    }
                }
                return mInstance
            }

        /**
         * indicate if has permission
         *
         * @param type        ,1:IMAGE,2:VIDEO,3:AUDIO
         */
        @JvmStatic
        fun hasMediaPermission(type: Int, mContext: Context): Boolean {
            // On API 33 and later, each type checks its own READ_MEDIA permission, and any type
            // other than 1, 2 or 3 needs both images and video. Below API 33, every type checks
            // only READ_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= 33) {
                if (type == 1) {
                    return hasPermissions(
                        mContext, arrayOf(
                            Manifest.permission.READ_MEDIA_IMAGES
                        )
                    )
                }
                if (type == 2) {
                    return hasPermissions(
                        mContext, arrayOf(
                            Manifest.permission.READ_MEDIA_VIDEO
                        )
                    )
                }
                return if (type == 3) {
                    hasPermissions(
                        mContext, arrayOf(
                            Manifest.permission.READ_MEDIA_AUDIO
                        )
                    )
                } else hasPermissions(
                    mContext, arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES
                    )
                ) && hasPermissions(
                    mContext, arrayOf(
                        Manifest.permission.READ_MEDIA_VIDEO
                    )
                )
            }
            return hasPermissions(
                mContext, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        }

        @JvmStatic
        fun requestPermissions(fragment: PictureCommonFragment, list: Array<String>, callback: LifecycleListener) {
            val permissionGroups = arrayListOf(list)
            // If the activity is finishing, the method returns without calling the callback at
            // all.
            if (AppUtils.isActivityFinished(fragment.activity)) {
                return
            }
            val activity = fragment.activity!!
            // Only permissions that are not yet granted are requested, with request code 10086.
            // The callback is registered with the fragment before the request so the result can
            // reach it. When nothing is missing, including for an empty list, onGranted runs at
            // once.
            val permissionList = permissionGroups.flatMap { it.toList() }.filter {
                ContextCompat.checkSelfPermission(
                    activity,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            }

            if (permissionList.isNotEmpty()) {
                fragment.setPermissionsResultAction(callback)
                fragment.requestPermissions(permissionList.toTypedArray(), 10086)
                return
            }
            callback.onGranted()
        }
    }

    override fun addListener(loadListener2: com.bumptech.glide.manager.LifecycleListener) {
        // The listener is started at once and no reference to it is kept, so removeListener has
        // nothing to undo.
        loadListener2.onStart()
    }

    /**
     * Every get allocates a new bitmap, and nothing is kept for reuse, so getMaxSize reports 0 and
     * trimMemory and clearMemory have nothing to release.
     */
    override fun get(i: Int, i2: Int, config: Bitmap.Config): Bitmap {
        return Bitmap.createBitmap(i, i2, config)
    }

    override fun trimMemory(i: Int) {
    }

    override fun clearMemory() {
    }

    override fun getMaxSize(): Long = 0

    override fun setSizeMultiplier(sizeMultiplier: Float) {
    }

    override fun create(): Any {
        try {
            // Each call returns a new digest instance. If SHA-256 is unavailable, the checked
            // exception is rethrown inside a RuntimeException.
            return MessageDigest.getInstance("SHA-256")
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
    }

    override fun getDirty(p0: Int, p1: Int, p2: Bitmap.Config): Bitmap {
        return Bitmap.createBitmap(p0, p1, p2)
    }

    override fun removeListener(loadListener2: com.bumptech.glide.manager.LifecycleListener) {
    }

    override fun put(bitmap: Bitmap) {
        // A bitmap handed back here is recycled at once, so the caller must not use it afterwards.
        bitmap.recycle()
    }

    override fun reset(obj: Any?) {
    }

    override fun setRetrieverSource(mediaMetadataRetriever: MediaMetadataRetriever, obj: Any) {
        // Mode 10 expects an AssetFileDescriptor and reads only its startOffset and length range.
        // Every other mode, including the shared instance's mode 0, expects a ParcelFileDescriptor
        // and reads from the whole descriptor.
        when (mode) {
            10 -> (obj as AssetFileDescriptor).let {
                mediaMetadataRetriever.setDataSource(
                    it.fileDescriptor,
                    it.startOffset,
                    it.length
                )
            }

            else -> mediaMetadataRetriever.setDataSource((obj as ParcelFileDescriptor).fileDescriptor)
        }
    }

    /**
     * Same descriptor rules as setRetrieverSource. setDataSource can throw IOException to the caller.
     */
    @Throws(IOException::class)
    override fun setExtractorSource(mediaExtractor: MediaExtractor, obj: Any) {
        when (mode) {
            10 -> (obj as AssetFileDescriptor).apply {
                mediaExtractor.setDataSource(fileDescriptor, startOffset, length)
            }

            else -> mediaExtractor.setDataSource((obj as ParcelFileDescriptor).fileDescriptor)
        }
    }

    /**
     * Writes nothing into the digest, so this option never changes a cache key.
     */
    override fun update(bArr: ByteArray, obj: Any, messageDigest: MessageDigest) {
    }
}
