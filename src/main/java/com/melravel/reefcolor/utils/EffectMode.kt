package com.melravel.reefcolor.utils

/**
 * 滤镜引擎的渲染模式：CPU 处理位图，GPU 处理相机预览纹理，GPU_IMAGE 处理单张图片纹理
 */
enum class EffectMode {
    CPU,
    GPU,
    GPU_IMAGE
}
