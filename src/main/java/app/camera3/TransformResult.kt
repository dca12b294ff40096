package app.camera3

import android.graphics.Bitmap

/**
 * 变换结果
 *
 * @param bitmap 变换后的 Bitmap
 * @param saveRotation 保存时的旋转角度
 * @param shouldMirror 保存时是否镜像
 */
data class TransformResult(
    val bitmap: Bitmap,
    val saveRotation: Int,
    val shouldMirror: Boolean
)
