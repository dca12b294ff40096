/*
 * Provides shared helpers: double-checked lazy creation of two singletons, a key builder for a
 * per-device stored image index that getDeviceIconRes reads back to pick a switchable icon, a
 * GLES20 routine that places and draws a textured watermark quad, and toast and view helpers.
 * drawWatermark builds vertex positions either from an explicit view rectangle or from image size,
 * rotation and flip. It hands the vertex buffer to a callback, then binds the program, attributes
 * and texture unit 0 and draws, so it needs a current GL context on the calling thread. The toast
 * helpers all end in showToast.
 */
package app.device

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.opengl.GLES20
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.callbacks2.ClickHandler
import app.logging.RenderRegistry
import com.melravel.reefcolor.App
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager
import kotlin.jvm.internal.Ref
import java.nio.ByteBuffer
import java.nio.ByteOrder

class AppUtils {
    /**
     * Double-checked locking: the unsynchronized read skips the lock once the instance exists, and
     * the second read inside synchronized stops two threads that both saw null from each creating
     * one. The lock is this AppUtils object, so calls made through different AppUtils instances do
     * not exclude each other.
     */
    fun getAppInstance(): PermissionRequester {
        return PermissionRequester.instance ?: synchronized(this) {
            PermissionRequester.instance ?: PermissionRequester().also {
                PermissionRequester.instance = it
            }
        }
    }

    /**
     * Same double-checked pattern; the context is only used when the instance is first created,
     * and its application context is stored, so a later call with another context gets the
     * existing instance.
     */
    fun getInstance(context: Context): GlobalDeviceConnectionManager {
        return GlobalDeviceConnectionManager.instance ?: synchronized(this) {
            GlobalDeviceConnectionManager.instance ?: GlobalDeviceConnectionManager(context.applicationContext).also {
                GlobalDeviceConnectionManager.instance = it
            }
        }
    }

    companion object {
        @JvmStatic
        fun getDeviceImageIndexKey(address: String): String {
            // Example: "aa:bb:cc" becomes "device_image_index_AA_BB_CC", so one address written in
            // either case maps to one key.
            return "device_image_index_" + address.uppercase().replace(":", "_")
        }

        @JvmStatic
        fun drawWatermark(
            watermarkProgram: Int,
            watermarkPositionHandle: Int,
            watermarkTexCoordinateHandle: Int,
            watermarkTextureHandle: Int,
            watermarkTextureId: Int,
            watermarkBitmap: Bitmap,
            imageWidth: Int,
            imageHeight: Int,
            screenRotation: Int,
            onBufferReady: (Any?) -> Any?,
            watermarkOffsetX: Int = 0,
            watermarkOffsetY: Int = 0,
            viewWidth: Int,
            viewHeight: Int,
            needsFlipHorizontal: Boolean = false,
            adaptedCX: Int? = null,
            adaptedCY: Int? = null,
            adaptedCW: Int? = null,
            adaptedCH: Int? = null
        ) {
            // Any non-positive size returns before onBufferReady or any GL call, which also keeps
            // the divisions below away from zero.
            if (imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
                return
            }
            // An explicit watermark rectangle in view pixels takes precedence over the computed placement
            if (adaptedCX != null && adaptedCY != null && adaptedCW != null && adaptedCH != null) {
                // A zero or negative rectangle size draws nothing.
                if (adaptedCW <= 0 || adaptedCH <= 0) {
                    return
                }
                // Example: view 1000x2000 with rectangle x=100, y=200, w=200, h=100 gives left
                // -0.8, right -0.4, top 0.8, bottom 0.7; y is inverted because view pixels grow
                // downward while NDC grows upward.
                val leftRatio = adaptedCX.toFloat() / viewWidth
                val rightRatio = (adaptedCX + adaptedCW).toFloat() / viewWidth
                val topRatio = adaptedCY.toFloat() / viewHeight
                val bottomRatio = (adaptedCY + adaptedCH).toFloat() / viewHeight
                val left = leftRatio * 2.0f - 1.0f
                val right = rightRatio * 2.0f - 1.0f
                val top = 1.0f - topRatio * 2.0f
                val bottom = 1.0f - bottomRatio * 2.0f
                // Vertices run top-left, top-right, bottom-left, bottom-right, the order
                // GL_TRIANGLE_STRIP needs to cover the rectangle with two triangles.
                val vertexCoordinates = floatArrayOf(left, top, right, top, left, bottom, right, bottom)
                val buffer = ByteBuffer.allocateDirect(vertexCoordinates.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                buffer.put(vertexCoordinates).position(0)
                // The callback sees the buffer before drawing; its return value is ignored.
                onBufferReady.invoke(buffer)
                // This path always uses unrotated texture coordinates and ignores screenRotation,
                // the offsets and needsFlipHorizontal.
                val texCoords = floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f)
                val texBuffer = ByteBuffer.allocateDirect(texCoords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                texBuffer.put(texCoords).position(0)
                // The attribute pointers refer to client-side buffers that are read at
                // glDrawArrays; both attributes are disabled afterwards so later draws do not
                // inherit them.
                GLES20.glUseProgram(watermarkProgram)
                GLES20.glEnableVertexAttribArray(watermarkPositionHandle)
                GLES20.glVertexAttribPointer(watermarkPositionHandle, 2, GLES20.GL_FLOAT, false, 0, buffer)
                GLES20.glEnableVertexAttribArray(watermarkTexCoordinateHandle)
                GLES20.glVertexAttribPointer(watermarkTexCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, texBuffer)
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, watermarkTextureId)
                GLES20.glUniform1i(watermarkTextureHandle, 0)
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                GLES20.glDisableVertexAttribArray(watermarkPositionHandle)
                GLES20.glDisableVertexAttribArray(watermarkTexCoordinateHandle)
                return
            }
            val watermarkAspect = watermarkBitmap.width.toFloat() / watermarkBitmap.height.toFloat()
            val textureAspect = watermarkAspect
            // For 90 and 270 the image width and height are swapped before sizing, so the
            // watermark is sized against the rotated frame.
            val isPortrait = screenRotation == 90 || screenRotation == 270
            val effectiveTextureWidth = if (isPortrait) imageHeight.toFloat() else imageWidth.toFloat()
            val effectiveTextureHeight = if (isPortrait) imageWidth.toFloat() else imageHeight.toFloat()
            // Example: 1080x1920 at rotation 0 gives a width of about 91.8 px, paddingX about 24.5
            // px and paddingY about 43.5 px; the height follows the bitmap aspect ratio.
            val baseWatermarkWidth = effectiveTextureWidth * 0.08498584f
            if (baseWatermarkWidth <= 0.0f) {
                return
            }
            var safeLeftWidth = baseWatermarkWidth
            var safeLeftHeight = safeLeftWidth / textureAspect
            val paddingPercentage = 0.02266289f
            val paddingX = effectiveTextureWidth * paddingPercentage
            val paddingY = effectiveTextureHeight * paddingPercentage
            var texCoords = floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f)
            // Rotate the texture and swap the watermark size for 90/270 degree rotations
            when (screenRotation) {
                90 -> {
                    texCoords = floatArrayOf(0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f)
                    val temp = safeLeftWidth
                    safeLeftWidth = safeLeftHeight
                    safeLeftHeight = temp
                }
                180 -> {
                    texCoords = floatArrayOf(1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f)
                }
                270 -> {
                    texCoords = floatArrayOf(1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f)
                    val temp = safeLeftWidth
                    safeLeftWidth = safeLeftHeight
                    safeLeftHeight = temp
                }
            }
            // First the u of each vertex is mirrored; for 90 and 270 every component is then
            // inverted, which restores u to its rotated value and mirrors v instead.
            if (needsFlipHorizontal) {
                var flippedTexCoords = floatArrayOf(1.0f - texCoords[0], texCoords[1], 1.0f - texCoords[2], texCoords[3], 1.0f - texCoords[4], texCoords[5], 1.0f - texCoords[6], texCoords[7])
                if (screenRotation == 90 || screenRotation == 270) {
                    val temp0 = 1.0f - flippedTexCoords[0]
                    val temp1 = 1.0f - flippedTexCoords[1]
                    val temp2 = 1.0f - flippedTexCoords[2]
                    val temp3 = 1.0f - flippedTexCoords[3]
                    val temp4 = 1.0f - flippedTexCoords[4]
                    val temp5 = 1.0f - flippedTexCoords[5]
                    val temp6 = 1.0f - flippedTexCoords[6]
                    val temp7 = 1.0f - flippedTexCoords[7]
                    flippedTexCoords = floatArrayOf(temp0, temp1, temp2, temp3, temp4, temp5, temp6, temp7)
                }
                texCoords = flippedTexCoords
            }
            // A span of p pixels over an image w pixels wide covers 2p/w in NDC; in the example
            // 24.5 px becomes about 0.045 and 91.8 px about 0.170.
            val safeLeftNdc = paddingX * 2.0f / imageWidth.toFloat()
            val safeLeftWidthNdc = safeLeftWidth * 2.0f / imageWidth.toFloat()
            val marginY = paddingY * 2.0f / imageHeight.toFloat()
            val safeLeftWidthNdc_Y = safeLeftHeight * 2.0f / imageHeight.toFloat()
            // Rotation 0 and 270 set the left edge padding inside -1, while 90 and 180 set the
            // right edge padding inside +1. For top, 0 and 90 sit padding below +1, and 180 and
            // 270 are raised by the height so the bottom edge sits padding above -1.
            val left = when (screenRotation) {
                90 -> 1.0f - safeLeftNdc - safeLeftWidthNdc
                180 -> 1.0f - safeLeftNdc - safeLeftWidthNdc
                270 -> safeLeftNdc - 1.0f
                else -> safeLeftNdc - 1.0f
            }
            val top = when (screenRotation) {
                90 -> 1.0f - marginY
                180 -> marginY - 1.0f + safeLeftWidthNdc_Y
                270 -> marginY - 1.0f + safeLeftWidthNdc_Y
                else -> 1.0f - marginY
            }
            // Negating left mirrors that edge across x=0, where it becomes the right edge, so the
            // width is subtracted; example: left -0.955 and width 0.170 give finalLeft 0.785 and
            // right 0.955.
            val finalLeft = if (needsFlipHorizontal) -left - safeLeftWidthNdc else left
            val right = finalLeft + safeLeftWidthNdc
            val top2 = top
            val bottom = top2 - safeLeftWidthNdc_Y
            val virtualMinX = finalLeft
            val virtualMaxX = right
            val virtualMinY = bottom
            val virtualMaxY = top2
            val virtualVertexCoordinates = floatArrayOf(virtualMinX, virtualMaxY, virtualMaxX, virtualMaxY, virtualMinX, virtualMinY, virtualMaxX, virtualMinY)
            val vertexCoordinates = FloatArray(8)
            // With no offset and the view the same size as the image, image NDC already equals
            // view NDC.
            val isSliced = watermarkOffsetX == 0 && watermarkOffsetY == 0 && viewWidth == imageWidth && viewHeight == imageHeight
            if (isSliced) {
                virtualVertexCoordinates.copyInto(vertexCoordinates)
            } else {
                // Map the image-space coordinates into the view, which may be larger or offset
                val viewWidthF = viewWidth.toFloat()
                val viewHeightF = viewHeight.toFloat()
                val watermarkOffsetXF = watermarkOffsetX.toFloat()
                val watermarkOffsetYF = watermarkOffsetY.toFloat()
                for (i in virtualVertexCoordinates.indices step 2) {
                    val ndcX = virtualVertexCoordinates[i]
                    val ndcY = virtualVertexCoordinates[i + 1]
                    // Each vertex goes from NDC to image pixels with y downward, is shifted by the
                    // offset, then goes back to view NDC; example: image 1000 wide, view 1200,
                    // offset 100, ndcX 0 gives rawX 500, screenX 600, finalNdcX 0.
                    val u = (ndcX + 1.0f) * 0.5f
                    val v = 1.0f - (ndcY + 1.0f) * 0.5f
                    val rawX = u * imageWidth.toFloat()
                    val rawY = v * imageHeight.toFloat()
                    val screenX = rawX + watermarkOffsetXF
                    val screenY = rawY + watermarkOffsetYF
                    val finalNdcX = 2.0f * screenX / viewWidthF - 1.0f
                    val finalNdcY = 2.0f * screenY / viewHeightF - 1.0f
                    vertexCoordinates[i] = finalNdcX
                    // Negation undoes the downward y used for the pixel-space step.
                    vertexCoordinates[i + 1] = -finalNdcY
                }
            }
            val bufferVert = ByteBuffer.allocateDirect(vertexCoordinates.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
            bufferVert.put(vertexCoordinates).position(0)
            onBufferReady.invoke(bufferVert)
            val textureCoords = ByteBuffer.allocateDirect(texCoords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
            textureCoords.put(texCoords).position(0)
            GLES20.glUseProgram(watermarkProgram)
            GLES20.glEnableVertexAttribArray(watermarkPositionHandle)
            GLES20.glVertexAttribPointer(watermarkPositionHandle, 2, GLES20.GL_FLOAT, false, 0, bufferVert)
            GLES20.glEnableVertexAttribArray(watermarkTexCoordinateHandle)
            GLES20.glVertexAttribPointer(watermarkTexCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, textureCoords)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, watermarkTextureId)
            GLES20.glUniform1i(watermarkTextureHandle, 0)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            GLES20.glDisableVertexAttribArray(watermarkPositionHandle)
            GLES20.glDisableVertexAttribArray(watermarkTexCoordinateHandle)
        }

        // Bit 2 of flags disables the small icon, bit 4 disables the animated icon
        @JvmStatic
        fun getDeviceIconRes(deviceInfo: com.melravel.reefcolor.model.entity.DeviceInfo, flags: Int): Int {
            val useSmall = (flags and 2) == 0
            val useGif = (flags and 4) == 0
            // The multi-image case wins regardless of flags; otherwise the animated icon, then the
            // small icon, then the default icon are tried, each only when its resource value is
            // positive.
            if (deviceInfo.supportsMultiImageSwitch) {
                val resList = deviceInfo.switchableIconResList
                val addr = deviceInfo.address
                val index = if (resList.isNotEmpty() && addr != null && !addr.isBlank()) {
                    // The stored index is clamped; example: a saved 5 with three icons gives index
                    // 2. A null or blank address uses index 0, and with an empty list index 0 is
                    // used as well, so resList[0] throws.
                    val saved = MmkvHolder.mmkvStore.getInt(getDeviceImageIndexKey(addr), 0)
                    saved.coerceIn(0, resList.size - 1)
                } else {
                    0
                }
                return resList[index]
            } else if (useGif && deviceInfo.gifIcon > 0) {
                return deviceInfo.gifIcon
            } else if (useSmall && deviceInfo.smallIcon > 0) {
                return deviceInfo.smallIcon
            } else {
                return deviceInfo.icon
            }
        }

        @JvmStatic
        fun View.setOnSafeClickListener(handler: (Any?) -> Any?) {
            // Each call creates its own LongRef, so the last-click value shared with ClickHandler
            // belongs to this one listener and starts afresh whenever the listener is replaced.
            val lastClickTime = Ref.LongRef()
            setOnClickListener(ClickHandler(2, lastClickTime, handler))
        }

        @JvmStatic
        fun showToast(message: String?, icon: Int?, isSuccess: Boolean) {
            // Every step is inside the try, so any failure, including a !! on a missing view, is
            // printed and the toast does not appear rather than the caller seeing an exception.
            try {
                val originContext = App.appContext
                val appContext = com.melravel.reefcolor.AppUtils.getAppContext()
                // Inflating with the locale-wrapped context keeps the toast layout's resources in
                // the app locale.
                val context = MediaImageUtils.wrapWithAppLocale(appContext)
                val toast = Toast(context)
                toast.duration = Toast.LENGTH_SHORT
                val inflater = LayoutInflater.from(context)
                val toastView =
                    inflater.inflate(2131558600, null as ViewGroup?, false)
                val textView =
                    toastView.findViewById<TextView>(2131362771)
                textView!!.text = message
                val iconView =
                    toastView.findViewById<ImageView?>(2131362275)
                // On success with a null icon, the icon view is shown with whatever image the
                // layout gives it.
                if (!isSuccess) {
                    iconView!!.visibility = View.GONE
                } else {
                    iconView!!.visibility = View.VISIBLE
                    if (icon != null) {
                        iconView.setImageResource(icon)
                    }
                }
                toast.view = toastView
                toast.addCallback(ToastCallback())
                // Example: a 2400 px tall screen places the toast 600 px below the top.
                val yOffset = (Resources.getSystem().displayMetrics.heightPixels * 0.25f).toInt()
                toast.setGravity(Gravity.TOP, 0, yOffset)
                toast.show()
                RenderRegistry.helper.log("toast show ${message}")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun showInfoToastRes(stringResId: Int) {
            val originContext = App.appContext
            val appContext = com.melravel.reefcolor.AppUtils.getAppContext()
            val context = MediaImageUtils.wrapWithAppLocale(appContext)
            // The message is resolved through the same locale-wrapped context showToast uses, so
            // text and layout share a locale.
            val message = context.getString(stringResId)
            showToast(message, 2131231044, true)
        }

        @JvmStatic
        fun showInfoToast(message: String?) {
            showToast(message, 2131231044, true)
        }

        @JvmStatic
        fun showErrorToastRes(stringResId: Int) {
            val originContext = App.appContext
            val appContext = com.melravel.reefcolor.AppUtils.getAppContext()
            val context = MediaImageUtils.wrapWithAppLocale(appContext)
            val message = context.getString(stringResId)
            // Same lookup as showInfoToastRes but with a different drawable; isSuccess is true
            // here too, so the icon view is shown.
            showToast(message, 2131231045, true)
        }

        @JvmStatic
        fun View.setVisibleOrGone(visible: Boolean?) {
            // A null argument hides the view just as false does.
            visibility = when (visible) {
                true -> View.VISIBLE
                else -> View.GONE
            }
        }
    }
}
