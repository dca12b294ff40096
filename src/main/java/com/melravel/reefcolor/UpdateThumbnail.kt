/*
 * Shows a non-null bitmap on the album view and, for a photo capture, runs a 400 ms animation
 * whose value rises from 0 to 180 and back. A null bitmap changes nothing.
 */
package com.melravel.reefcolor

import android.animation.ValueAnimator
import android.graphics.Bitmap
import com.google.android.material.imageview.ShapeableImageView

/**
 * 更新缩略图
 */
fun MainActivity.updateThumbnail(bitmap: Bitmap?, isTakePhoto: Boolean) {
    if (bitmap != null) {
        binding.ivAlbum.setImageBitmap(bitmap)

        // 如果是拍照，执行缩略图动画
        if (isTakePhoto) {
            val targetView: ShapeableImageView = binding.ivAlbum

            val animator = ValueAnimator.ofInt(0, 180, 0).apply {
                duration = 400 // 总时长
                addUpdateListener(ColorFilterAnimator(targetView))
                addListener(ColorFilterClearListener(targetView))
            }

            animator.start()
        }
    }
}
