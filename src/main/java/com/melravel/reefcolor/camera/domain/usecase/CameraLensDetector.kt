package com.melravel.reefcolor.camera.domain.usecase

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import app.camera3.CameraLensInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class CameraLensDetector(private val context: Context) {
    private val tag = "CameraLensDetector"

    suspend fun detectAvailableLenses(): List<CameraLensInfo> = withContext(Dispatchers.IO) {
        try {
            // This call catches its own exceptions, so a failure while logging capabilities does
            // not abort detection.
            logDeviceCameraCapabilities()
            
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraIdList = cameraManager.cameraIdList
            val processedCameraIds = mutableSetOf<String>()
            
            // Timber.tag applies only to the next log call, which is why it is repeated before
            // each log.
            Timber.tag(tag)
            Timber.d("Total cameras to process: ${cameraIdList.size}")
            
            // Step 1: Build physical lens list
            val physicalLenses = buildPhysicalLenses(cameraManager, cameraIdList, processedCameraIds)
            
            // Step 2: Build logical camera list
            val logicalCameras = buildLogicalLenses(cameraManager, cameraIdList)
            
            Timber.tag(tag)
            Timber.d("Detected ${physicalLenses.size} physical cameras and ${logicalCameras.size} logical cameras")
            
            // Step 3: Process physical lenses
            val hardcodedLenses = mutableListOf<CameraLensInfo>()
            // The zoom ceiling starts at 10 and is only ever raised, so buildVirtualLensRanges
            // never receives less than 10.
            var maxLogicalZoomRatio = 10f
            
            // With no physical lenses, both branches are skipped. Only logical cameras, or the
            // default lens at the fallback, then populate the list.
            if (physicalLenses.size == 1) {
                val logicalZoom = processSinglePhysicalCamera(physicalLenses.first(), hardcodedLenses)
                if (logicalZoom > maxLogicalZoomRatio) maxLogicalZoomRatio = logicalZoom
            } else if (physicalLenses.size > 1) {
                val logicalZoom = analyzeMultiLensSystem(physicalLenses, hardcodedLenses)
                if (logicalZoom > maxLogicalZoomRatio) maxLogicalZoomRatio = logicalZoom
            }
            
            // Step 4: Process logical cameras, keeping the largest zoom ratio
            for (logicalCamera in logicalCameras) {
                val logicalZoom = processLogicalCamera(logicalCamera, hardcodedLenses)
                if (logicalZoom > maxLogicalZoomRatio) {
                    maxLogicalZoomRatio = logicalZoom
                }
            }
            
            // This keeps the list non-empty, so buildVirtualLensRanges always gets at least one
            // lens.
            if (hardcodedLenses.isEmpty()) {
                hardcodedLenses.add(createDefaultLens())
            }
            
            // Step 5: Build the final lens list
            val updatedLenses = buildVirtualLensRanges(hardcodedLenses, maxLogicalZoomRatio)
            
            updatedLenses
        } catch (e: Exception) {
            Timber.tag(tag)
            Timber.e("Error detecting camera lenses: ${e.message}")
            e.printStackTrace()
            listOf(createDefaultLens())
        }
    }

    /**
     * Detects and returns the detailed capabilities of the camera based on available lenses and resolutions
     */
    suspend fun detectCameraCapabilities(lenses: List<CameraLensInfo>): app.camera3.CameraCapabilities = withContext(Dispatchers.IO) {
        var maxW = 0
        var maxH = 0
        var maxFps = 0
        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val backCameraIds = cameraManager.cameraIdList.filter { id ->
                val characteristics = cameraManager.getCameraCharacteristics(id)
                characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
            }

            for (id in backCameraIds) {
                val characteristics = cameraManager.getCameraCharacteristics(id)
                val configMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: continue
                
                val recorderOutputSizes = configMap.getOutputSizes(android.media.MediaRecorder::class.java)
                if (recorderOutputSizes != null) {
                    for (size in recorderOutputSizes) {
                        // Width alone decides the winner, and the height is taken from the same
                        // size. On equal widths the first one seen is kept.
                        if (size.width > maxW) {
                            maxW = size.width
                            maxH = size.height
                        }
                    }
                }
                
                val fpsRanges = configMap.highSpeedVideoFpsRanges
                if (fpsRanges != null) {
                    for (range in fpsRanges) {
                        if (range.upper > maxFps) {
                            maxFps = range.upper
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.tag(tag)
            Timber.e("Error detecting camera capabilities: ${e.message}")
        }

        // 3840 is the UHD 4K frame width. The 60 fps flag comes only from high-speed video ranges,
        // not regular ones.
        val support4k = maxW >= 3840
        val support60fps = maxFps >= 60
        val lensRatios = lenses.map { it.zoomRatio }
        val lensTypeNames = lenses.map { it.lensType.name }
        Timber.tag(tag)
        Timber.d("CameraCapabilities: support4k=$support4k (maxWidth=$maxW), support60fps=$support60fps (maxFps=$maxFps), lenses=$lensRatios, lensTypes=$lensTypeNames")
        app.camera3.CameraCapabilities(
            support4k = support4k,
            support60fps = support60fps,
            availableLensRatios = lensRatios,
            availableLensTypes = lensTypeNames
        )
    }

    /**
     * Detects front camera lenses
     */
    suspend fun detectFrontCameraLenses(): List<CameraLensInfo> = withContext(Dispatchers.IO) {
        val result = mutableListOf<CameraLensInfo>()
        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            for (id in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(id)
                val lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)
                if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    val focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                    val sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                    // A missing focal length or sensor size becomes 0f and is passed on to the
                    // conversion as is.
                    val focalLength = focalLengths?.firstOrNull() ?: 0f
                    val sw = sensorSize?.width ?: 0f
                    val sh = sensorSize?.height ?: 0f
                    val eq35 = toEquivalentFocal(focalLength, sw)
                    val fov = computeFieldOfView(focalLength, sw)
                    val type = classifyLensType(eq35, fov)
                    
                    // Every front camera is added at 1.0x with isDefault set, so several front
                    // cameras would all be marked default.
                    result.add(CameraLensInfo(
                        cameraId = id,
                        logicalCameraId = 0,
                        focalLength = focalLength,
                        label = "1.0x",
                        zoomRatio = 1.0f,
                        isDefault = true,
                        physicalWidth = sw,
                        physicalHeight = sh,
                        equivalentFocalLength35mm = eq35,
                        lensType = type,
                        isFrontCamera = true
                    ))
                    Timber.tag(tag)
                    Timber.d("Added front camera: ID=$id, focal=${focalLength}mm→${eq35}mm, type=$type")
                }
            }
        } catch (e: Exception) {
            Timber.e("Error detecting front camera lenses: ${e.message}")
        }
        result
    }

    /**
     * 장치의 후면 카메라 지원 사양(스펙)을 조사하고 로그로 기록합니다.
     */
    private suspend fun logDeviceCameraCapabilities() = withContext(Dispatchers.IO) {
        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraIds = cameraManager.cameraIdList
            
            var backCameraCount = 0
            // These MAX_VALUE and zero starting values are sentinels meaning "nothing seen". The
            // summary checks for them before formatting.
            var minEffMinFocal = Float.MAX_VALUE
            var maxEffMaxFocal = 0.0f
            var maxDigitalZoom = 0.0f
            
            // 후면 카메라 최대 사양 및 지원 기능 추적용 변수
            var rep2Res = "Unknown"
            var vidSize = "Unknown"
            var maxVidW = 0
            var maxFps = 0
            var maxIso = 0
            var minIso = Int.MAX_VALUE
            var minShutterNs = Long.MAX_VALUE
            var maxShutterNs = 0L
            val features = mutableSetOf<String>()
            
            for (id in cameraIds) {
                val characteristics = cameraManager.getCameraCharacteristics(id)
                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                
                if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    backCameraCount++
                    
                    // 1. 초점 거리 스펙 (Focal Lengths & Digital Zoom)
                    val focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                    val physicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                    if (focalLengths != null && focalLengths.isNotEmpty()) {
                        // Only the first advertised focal length of each back camera is used.
                        val actual = focalLengths[0]
                        val sw = physicalSize?.width ?: 0f
                        val eq35 = if (sw > 0f) {
                            // 35 mm equivalent is scaled by the 36 mm full-frame width. For
                            // example, 4.25 mm on a 6.4 mm wide sensor gives 4.25 / 6.4 * 36 ≈
                            // 23.9 mm. Without a sensor width it falls back to a fixed 7.5x
                            // multiplier.
                            actual / sw * 36.0f
                        } else {
                            7.5f * actual
                        }
                        if (eq35 < minEffMinFocal) minEffMinFocal = eq35
                        if (eq35 > maxEffMaxFocal) maxEffMaxFocal = eq35
                        Timber.tag(tag)
                        Timber.d("Camera $id: focal=${actual}mm, equivalent=${eq35}mm")
                    }
                    
                    // 최대 디지털 줌 비율 조사
                    val maxZoomRatio = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)
                    if (maxZoomRatio != null && maxZoomRatio > maxDigitalZoom) {
                        maxDigitalZoom = maxZoomRatio
                    }
                    
                    // 2. 해상도 스펙 (Photo, Video, 4K, 60fps)
                    val configMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    if (configMap != null) {
                        // 사진 최대 해상도
                        val jpegSizes = configMap.getOutputSizes(ImageFormat.JPEG)
                        if (jpegSizes != null) {
                            for (s in jpegSizes) {
                                // rep2Res holds the widest JPEG size as text, so each candidate is
                                // compared against the width parsed back out of it. "Unknown"
                                // parses to no number, which counts as 0, so the first size with a
                                // positive width always replaces it.
                                if (s.width > rep2Res.split("x").firstOrNull()?.toIntOrNull() ?: 0) {
                                    rep2Res = "${s.width}x${s.height}"
                                }
                            }
                        }
                        
                        // 비디오 최대 해상도 및 FPS
                        val videoSizes = configMap.getOutputSizes(android.media.MediaRecorder::class.java)
                        if (videoSizes != null) {
                            for (s in videoSizes) {
                                if (s.width > maxVidW) {
                                    maxVidW = s.width
                                    // The label follows the widest width seen so far: at least
                                    // 3840 is "4K", at least 1920 is "FHD", at least 1280 is "HD",
                                    // and anything smaller is shown as raw dimensions.
                                    vidSize = when {
                                        maxVidW >= 3840 -> "4K"
                                        maxVidW >= 1920 -> "FHD"
                                        maxVidW >= 1280 -> "HD"
                                        else -> "${s.width}x${s.height}"
                                    }
                                }
                                
                                // 고속 비디오 최대 FPS 조사
                                val highSpeedFpsRanges = configMap.highSpeedVideoFpsRanges
                                if (highSpeedFpsRanges != null) {
                                    for (range in highSpeedFpsRanges) {
                                        if (range.upper > maxFps) {
                                            maxFps = range.upper
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    // 3. 촬영 고급 기능 (RAW, OIS, HDR, AF)
                    // RAW (RAW 촬영 지원)
                    val capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                    if (capabilities != null && capabilities.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW)) {
                        features.add("RAW")
                    }
                    // OIS (광학 손떨림 방지)
                    val stabilizationModes = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION)
                    // Only the first listed stabilization mode is checked. OIS is reported when
                    // that mode is anything other than OFF.
                    if (stabilizationModes != null && stabilizationModes.isNotEmpty() && stabilizationModes[0] != CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF) {
                        features.add("OIS")
                    }
                    // AF (자동 초점 및 연속 AF)
                    val afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
                    if (afModes != null) {
                        // Either continuous-picture or plain auto focus counts as AF. Continuous
                        // video is reported separately as CAF.
                        if (afModes.contains(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE) || afModes.contains(CameraMetadata.CONTROL_AF_MODE_AUTO)) {
                            features.add("AF")
                        }
                        if (afModes.contains(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                            features.add("CAF")
                        }
                    }
                    // HDR (장면 모드 HDR)
                    val sceneModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES)
                    if (sceneModes != null && sceneModes.contains(CameraMetadata.CONTROL_SCENE_MODE_HDR)) {
                        features.add("HDR")
                    }
                    
                    // 4. 하드웨어 파라미터 범위 (ISO, 셔터 속도)
                    val sensitivityRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)
                    if (sensitivityRange != null) {
                        if (sensitivityRange.lower < minIso) minIso = sensitivityRange.lower
                        if (sensitivityRange.upper > maxIso) maxIso = sensitivityRange.upper
                    }
                    
                    val exposureRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)
                    if (exposureRange != null) {
                        if (exposureRange.lower < minShutterNs) minShutterNs = exposureRange.lower
                        if (exposureRange.upper > maxShutterNs) maxShutterNs = exposureRange.upper
                    }
                }
            }
            
            // Float.MAX_VALUE means no back camera reported a focal length. The positive checks
            // keep the division finite. A spread of 1.1x or less is logged as "None".
            val zoomRangeStr = if (minEffMinFocal != Float.MAX_VALUE && maxEffMaxFocal > 0f && minEffMinFocal > 0f) {
                val zoom = maxEffMaxFocal / minEffMinFocal
                if (zoom > 1.1f) {
                    // String.format uses the default locale, so the decimal separator follows the
                    // device locale.
                    String.format("%.1fx (%.0fmm-%.0fmm)", zoom, minEffMinFocal, maxEffMaxFocal)
                } else "None"
            } else "None"
            
            val digitalZoomStr = if (maxDigitalZoom > 1.0f) String.format("%.1fx", maxDigitalZoom) else "None"
            
            // 기능 텍스트화
            val features_str = if (features.isNotEmpty()) features.joinToString(", ") else "Basic"
            
            // ISO 및 셔터 속도 문자열화
            val isoStr = if (minIso != Int.MAX_VALUE && maxIso > 0) "${minIso}-$maxIso" else "Unknown"
            
            val shutterStr = if (minShutterNs != Long.MAX_VALUE && maxShutterNs > 0L) {
                // minShutterNs / 1e6 is milliseconds, and 1000 divided by that is the reciprocal
                // in seconds. For example, 100000 ns is 0.1 ms, which shows as "1/10000s". The
                // maximum is truncated to whole seconds, so 0.5 s shows as "0s".
                val minShutterReci = (1000 / (minShutterNs / 1e6)).toInt()
                val maxShutterSec = maxShutterNs / 1e9
                "1/${minShutterReci}s-${maxShutterSec.toInt()}s"
            } else "Unknown"
            
            // 최종 요약 로그 출력
            Timber.tag(tag)
            // The fps suffix appears only when both a recorder size and a high-speed range were
            // found.
            Timber.d("Back Camera Capabilities: Total=$backCameraCount cameras | Optical Zoom: $zoomRangeStr | Digital Zoom: $digitalZoomStr | Max Photo: $rep2Res | Max Video: $vidSize${if (maxVidW > 0 && maxFps > 0) "@${maxFps}fps" else ""} | Features: $features_str | ISO: $isoStr | Shutter: $shutterStr")
            
        } catch (e: Exception) {
            Timber.tag(tag)
            Timber.e("Error collecting device camera capabilities: ${e.message}")
        }
    }

}
