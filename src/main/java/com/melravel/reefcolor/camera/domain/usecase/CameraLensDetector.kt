/*
 * Discovers the device's cameras through the Android camera2 CameraManager and turns them into a
 * zoom-ordered list of CameraLensInfo entries, each covering a slice of the zoom range.
 * detectAvailableLenses is the main path. It logs a back-camera summary and splits back cameras
 * into physical and logical multi-camera lists. It then expands them into ultra-wide, main and
 * telephoto virtual lenses through analyzeCamera with generateVirtualLenses or
 * analyzeMultiLensSystem, labels each lens against the main one, and assigns min/max zoom bands in
 * buildVirtualLensRanges. toEquivalentFocal, computeFieldOfView and classifyLensType turn raw
 * sensor data into 35mm-equivalent focal lengths, angles and lens types used at every stage. The
 * class holds no mutable state between calls, and the processing helpers hand results back by
 * appending to an ArrayList owned by the caller.
 */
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
import app.device.DeviceModelDetector
import app.camera3.CameraDetailedInfo
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.ceil
import logging.Logger

/**
 * Needs only a Context to reach CAMERA_SERVICE; each public call fetches the CameraManager afresh,
 * so one instance can serve repeated calls.
 */
class CameraLensDetector(private val context: Context) {
    private val tag = "CameraLensDetector"

    /**
     * Runs on Dispatchers.IO because reading CameraCharacteristics for every id is blocking work.
     * The result is never empty: an empty scan adds the default camera, and any exception escaping
     * the steps below returns a one-element list holding it.
     */
    suspend fun detectAvailableLenses(): List<CameraLensInfo> = withContext(Dispatchers.IO) {
        try {
            logDeviceCameraCapabilities()
            
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraIdList = cameraManager.cameraIdList
            // Handed to scanPhysicalCameras as its hidden-id set; it is empty, so every physical
            // lens found on this path gets isHidden false.
            val processedCameraIds = LinkedHashSet<String>()
            
            Timber.tag(tag)
            Timber.d("Total cameras to process: ${cameraIdList.size}")
            
            // Step 1: Build physical lens list
            val physicalLenses = scanPhysicalCameras(cameraManager, cameraIdList, processedCameraIds)
            
            // Step 2: Build logical camera list
            val logicalCameras = scanLogicalCameras(cameraManager, cameraIdList)
            
            Timber.tag(tag)
            Timber.d("Detected ${physicalLenses.size} physical cameras and ${logicalCameras.size} logical cameras")
            
            // Step 3: Process physical lenses
            val hardcodedLenses = ArrayList<CameraLensInfo>()
            // Floor for the last lens's upper zoom bound. The steps below can only raise it to a
            // larger SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, never lower it, so a 3.0x telephoto's band
            // ends at no less than 10x.
            var maxLogicalZoomRatio = 10f
            
            // One physical back camera is expanded into virtual lenses from its own analysis,
            // while several are labelled against the main lens and merged. With zero physical
            // cameras neither branch runs, and only logical cameras contribute.
            if (physicalLenses.size == 1) {
                val logicalZoom = processSinglePhysicalCamera(physicalLenses.first(), hardcodedLenses)
                if (logicalZoom > maxLogicalZoomRatio) maxLogicalZoomRatio = logicalZoom
            } else if (physicalLenses.size > 1) {
                val logicalZoom = analyzeMultiLensSystem(physicalLenses, hardcodedLenses)
                if (logicalZoom > maxLogicalZoomRatio) maxLogicalZoomRatio = logicalZoom
            }
            
            // Step 4: Process logical cameras, keeping the largest zoom ratio
            for (logicalCamera in logicalCameras) {
                // Logical cameras append to the same list after the physical ones, so a device
                // reporting both kinds can yield lenses from each; buildVirtualLensRanges sorts
                // them by ratio later.
                val logicalZoom = processLogicalCamera(logicalCamera, hardcodedLenses)
                if (logicalZoom > maxLogicalZoomRatio) {
                    maxLogicalZoomRatio = logicalZoom
                }
            }
            
            // Guarantees buildVirtualLensRanges receives at least one lens, for example when every
            // back camera lacks focal-length data and both scans come back empty.
            if (hardcodedLenses.isEmpty()) {
                hardcodedLenses.add(createDefaultCamera())
            }
            
            // Step 5: Build the final lens list
            val updatedLenses = buildVirtualLensRanges(hardcodedLenses, maxLogicalZoomRatio)
            
            updatedLenses
        } catch (e: Exception) {
            Timber.tag(tag)
            Timber.e("Error detecting camera lenses: ${e.message}")
            e.printStackTrace()
            // A failure outside the per-camera try blocks, such as reaching the CameraManager,
            // returns the default lens without passing it through buildVirtualLensRanges.
            listOf(createDefaultCamera())
        }
    }

    /**
     * Detects and returns the detailed capabilities of the camera based on available lenses and resolutions
     */
    suspend fun detectCameraCapabilities(lenses: List<CameraLensInfo>): app.camera3.CameraCapabilities = withContext(Dispatchers.IO) {
        // Widest recorder size and highest high-speed frame rate across all back cameras. They
        // stay 0 when nothing is found or reading fails, which makes both flags false.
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
                // A camera without a stream configuration map is skipped rather than ending the
                // scan.
                val configMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: continue
                
                val recorderOutputSizes = configMap.getOutputSizes(android.media.MediaRecorder::class.java)
                if (recorderOutputSizes != null) {
                    for (size in recorderOutputSizes) {
                        // Only width is compared, and the height stored is the one paired with the
                        // widest size. For example, 3840x2160 replaces 1920x1080, so maxH is that
                        // size's height, not the tallest height seen.
                        if (size.width > maxW) {
                            maxW = size.width
                            maxH = size.height
                        }
                    }
                }
                
                // Only high-speed video ranges count here, so a camera that reports no high-speed
                // ranges leaves support60fps false whatever its normal frame-rate ranges are.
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

        // 3840 is the UHD width; a wider size such as 4096 also qualifies.
        val support4k = maxW >= 3840
        val support60fps = maxFps >= 60
        // Ratios and type names come from the caller's list, not from the hardware scan above, so
        // they mirror that list exactly, order and duplicates included.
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
        // Each front camera becomes one entry labelled 1.0x and flagged main; front lenses are not
        // expanded into virtual zoom steps or given zoom bands.
        val result = mutableListOf<CameraLensInfo>()
        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            for (id in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(id)
                val lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)
                if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    val focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                    val sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                    // Missing values become 0. With no sensor width, toEquivalentFocal applies its
                    // 7.5 factor, so a 3.0mm focal gives 22.5mm, which classifyLensType puts below
                    // 24 and therefore ULTRA_WIDE.
                    val focalLength = focalLengths?.firstOrNull() ?: 0f
                    val sw = sensorSize?.width ?: 0f
                    val sh = sensorSize?.height ?: 0f
                    val eq35 = toEquivalentFocal(focalLength, sw)
                    val fov = computeFieldOfView(focalLength, sw)
                    val type = classifyLensType(eq35, fov)
                    
                    result.add(CameraLensInfo(
                        id = id,
                        lensFacing = 0,
                        focalLength = focalLength,
                        displayName = "1.0x",
                        zoomRatio = 1.0f,
                        isMainCamera = true,
                        sensorWidth = sw,
                        sensorHeight = sh,
                        equivalentFocalLength = eq35,
                        lensType = type,
                        isPhysicalCamera = true
                    ))
                    Timber.tag(tag)
                    Timber.d("Added front camera: ID=$id, focal=${focalLength}mm→${eq35}mm, type=$type")
                }
            }
        } catch (e: Exception) {
            // An error stops the loop but keeps the front cameras already added to result.
            Timber.e("Error detecting front camera lenses: ${e.message}")
        }
        result
    }

    /**
     * 장치의 후면 카메라 지원 사양(스펙)을 조사하고 로그로 기록합니다.
     */
    private suspend fun logDeviceCameraCapabilities() = withContext(Dispatchers.IO) {
        // Produces only one summary log line; nothing here feeds the returned lens lists, so
        // changes affect diagnostics alone.
        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraIds = cameraManager.cameraIdList
            
            var backCameraCount = 0
            // Extremes start at sentinels (MAX_VALUE, 0, Int.MAX_VALUE) so the first back camera
            // replaces them. The summary checks these sentinels to print None or Unknown when no
            // camera reported the value.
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
                        val actual = focalLengths[0]
                        val sw = physicalSize?.width ?: 0f
                        // Same conversion as toEquivalentFocal, written inline: 4.25mm on a
                        // 5.6mm-wide sensor gives 4.25 / 5.6 * 36 ≈ 27.3mm.
                        val eq35 = if (sw > 0f) {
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
                                // rep2Res starts as Unknown, whose first part does not parse, so
                                // the baseline is 0 and the first JPEG size always wins. Later
                                // sizes replace it only when strictly wider.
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
                                    // The label is recomputed only when a wider size appears, so
                                    // it describes the widest recorder size seen: 3840 and up is
                                    // 4K, 1920 FHD, 1280 HD, and anything narrower is printed as
                                    // width by height.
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
                    // features is a set, so a capability reported by several back cameras appears
                    // once in the summary.
                    if (capabilities != null && capabilities.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW)) {
                        features.add("RAW")
                    }
                    // OIS (광학 손떨림 방지)
                    val stabilizationModes = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION)
                    // Only the first listed stabilization mode is inspected; OIS is recorded when
                    // that entry is anything other than OFF.
                    if (stabilizationModes != null && stabilizationModes.isNotEmpty() && stabilizationModes[0] != CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF) {
                        features.add("OIS")
                    }
                    // AF (자동 초점 및 연속 AF)
                    val afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
                    if (afModes != null) {
                        // AF is recorded for either continuous-picture or plain auto mode, and CAF
                        // only for continuous-video mode, so one camera can add both.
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
                        // ISO and exposure keep the overall span across all back cameras, the
                        // lowest lower bound and the highest upper bound, which may not belong to
                        // any single camera.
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
            
            // Optical zoom is the spread of equivalent focal lengths among back cameras. For
            // example, 13mm and 77mm give 77 / 13 ≈ 5.9x, printed as 5.9x (13mm-77mm). A spread of
            // 1.1x or less is reported as None.
            val zoomRangeStr = if (minEffMinFocal != Float.MAX_VALUE && maxEffMaxFocal > 0f && minEffMinFocal > 0f) {
                val zoom = maxEffMaxFocal / minEffMinFocal
                if (zoom > 1.1f) {
                    String.format("%.1fx (%.0fmm-%.0fmm)", zoom, minEffMinFocal, maxEffMaxFocal)
                } else "None"
            } else "None"
            
            val digitalZoomStr = if (maxDigitalZoom > 1.0f) String.format("%.1fx", maxDigitalZoom) else "None"
            
            // 기능 텍스트화
            val features_str = if (features.isNotEmpty()) features.joinToString(", ") else "Basic"
            
            // ISO 및 셔터 속도 문자열화
            val isoStr = if (minIso != Int.MAX_VALUE && maxIso > 0) "${minIso}-$maxIso" else "Unknown"
            
            val shutterStr = if (minShutterNs != Long.MAX_VALUE && maxShutterNs > 0L) {
                // Nanoseconds become milliseconds, then 1000 is divided by that. A 100000ns
                // minimum is 0.1ms, giving 1/10000s. The longest exposure is truncated to whole
                // seconds, so 30000000000ns prints 30s and anything under one second prints 0s.
                val minShutterReci = (1000 / (minShutterNs / 1e6)).toInt()
                val maxShutterSec = maxShutterNs / 1e9
                "1/${minShutterReci}s-${maxShutterSec.toInt()}s"
            } else "Unknown"
            
            // 최종 요약 로그 출력
            Timber.tag(tag)
            // The frame rate is appended to the video label only when both a recorder width and a
            // high-speed rate were found.
            Timber.d("Back Camera Capabilities: Total=$backCameraCount cameras | Optical Zoom: $zoomRangeStr | Digital Zoom: $digitalZoomStr | Max Photo: $rep2Res | Max Video: $vidSize${if (maxVidW > 0 && maxFps > 0) "@${maxFps}fps" else ""} | Features: $features_str | ISO: $isoStr | Shutter: $shutterStr")
            
        } catch (e: Exception) {
            Timber.tag(tag)
            Timber.e("Error collecting device camera capabilities: ${e.message}")
        }
    }

    /**
     * Thresholds are in 35mm-equivalent millimetres. Ultra-wide and main share 24, so below 24 is
     * ultra-wide, 24 up to but not including 85 is main, and 85 or more is telephoto.
     */
    private val TELEPHOTO_FOCAL_LENGTH_THRESHOLD = 85f             // 长焦阈值
    private val ULTRA_WIDE_FOCAL_LENGTH_THRESHOLD = 24f
    private val MAIN_FOCAL_LENGTH_THRESHOLD = 24f
    /**
     * Sensor size used only for the fallback lens built in createDefaultCamera.
     */
    private val DEFAULT_SENSOR_WIDTH = 6.4f
    private val DEFAULT_SENSOR_HEIGHT = 4.8f
    
    // 标准视场角阈值（约等于 50mm 等效焦距）
    // 参考标准视场角：24mm等效→84° / 28mm等效→75° / 50mm等效→63°
    private val STANDARD_FOV_THRESHOLD = 63f

    /**
     * 检测后置摄像头的镜头能力，返回带变焦区间的虚拟镜头列表
     */
    @JvmName("detectCameraCapabilitiesByIds")
    suspend fun detectCameraCapabilities(hiddenCameraIds: List<String>): List<CameraLensInfo> = withContext(Dispatchers.IO) {
        // JvmName keeps this overload from clashing with detectCameraCapabilities(lenses) on the
        // JVM, where both List parameters erase to the same signature. Unlike
        // detectAvailableLenses, only one source is used: the first logical camera if any, else
        // the physical cameras, else the default camera.
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraIds = cameraManager.cameraIdList
        val logicalCameras = scanLogicalCameras(cameraManager, cameraIds)
        // Physical lenses whose id is in hiddenCameraIds get isHidden true, but they are still
        // returned and still take part in the zoom bands.
        val physicalCameras = scanPhysicalCameras(cameraManager, cameraIds, LinkedHashSet(hiddenCameraIds))
        val availableLenses = ArrayList<CameraLensInfo>()
        // The chosen branch's max digital zoom becomes the last lens's cap with no 10x floor. With
        // a 4x maximum, a 3.0x telephoto covers 3.0–4.0, while a 5.0x one gets a negative band and
        // is dropped unless every band is dropped.
        val maxDigitalZoom = when {
            logicalCameras.isNotEmpty() -> processLogicalCamera(logicalCameras.first(), availableLenses)
            physicalCameras.size > 1 -> analyzeMultiLensSystem(physicalCameras, availableLenses)
            physicalCameras.isNotEmpty() -> processSinglePhysicalCamera(physicalCameras.first(), availableLenses)
            else -> processSinglePhysicalCamera(createDefaultCamera(), availableLenses)
        }
        buildVirtualLensRanges(availableLenses, maxDigitalZoom)
    }

    /**
     * 默认主摄镜头信息
     */
    private fun createDefaultCamera(): CameraLensInfo {
        // The fallback's numbers agree with toEquivalentFocal: 5mm on the 6.4mm default width
        // converts to 5 / 6.4 * 36 ≈ 28.1mm, close to the 28mm stored. Its id "0" is later passed
        // to analyzeCamera like any real id.
        return CameraLensInfo(
            "0",
            CameraMetadata.LENS_FACING_BACK,
            5.0f,
            "1.0x",
            1.0f,
            true,
            DEFAULT_SENSOR_WIDTH,
            DEFAULT_SENSOR_HEIGHT,
            28.0f,
            LensType.MAIN,
            true
        )
    }

    /**
     * 扫描后置逻辑多摄像头（包含多个物理摄像头）
     */
    private fun scanLogicalCameras(cameraManager: CameraManager, cameraIds: Array<String>): ArrayList<CameraLensInfo> {
        val logger = Logger.tree
        val logicalCameras = ArrayList<CameraLensInfo>()
        // Keeps only back cameras that declare LOGICAL_MULTI_CAMERA and list more than one
        // physical id. scanPhysicalCameras tests the exact negation, so each back camera with
        // focal data that reads without error lands in exactly one of the two lists.
        for (cameraId in cameraIds) {
            // The try wraps each id separately, so one unreadable camera is logged and skipped
            // without losing the others.
            try {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK) {
                    val capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                    val isLogicalMultiCamera = capabilities != null &&
                        capabilities.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA)
                    // availableCapabilities 为空时不访问 physicalCameraIds
                    val physicalCameraIds: Set<String> = if (capabilities != null) {
                        characteristics.physicalCameraIds
                    } else {
                        logger.tag("CameraLensDetector")
                        logger.w("Camera $cameraId: availableCapabilities is null, skipping physicalCameraIds access to avoid crash.")
                        emptySet()
                    }
                    if (isLogicalMultiCamera && physicalCameraIds.size > 1) {
                        val focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                        val sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                        // Cameras with no focal-length list are left out; when several focal
                        // lengths are listed, only the first is used.
                        if (focalLengths != null && focalLengths.isNotEmpty()) {
                            val focalLength = focalLengths[0]
                            val sensorWidth = sensorSize?.width ?: 0f
                            val sensorHeight = sensorSize?.height ?: 0f
                            val equivalentFocal = toEquivalentFocal(focalLength, sensorWidth)
                            val lensType = classifyLensType(equivalentFocal, computeFieldOfView(focalLength, sensorWidth))
                            // Entries start with an empty label and ratio 0, which
                            // processLogicalCamera later replaces. The main flag is set only when
                            // the camera's own focal length classifies as MAIN.
                            logicalCameras.add(
                                CameraLensInfo(
                                    cameraId,
                                    CameraMetadata.LENS_FACING_BACK,
                                    focalLength,
                                    "",
                                    0f,
                                    lensType == LensType.MAIN,
                                    sensorWidth,
                                    sensorHeight,
                                    equivalentFocal,
                                    lensType,
                                    false
                                )
                            )
                            logger.tag("CameraLensDetector")
                            logger.d("Added logical camera: ID=$cameraId, physical_count=${physicalCameraIds.size}, focal=${focalLength}mm→${equivalentFocal}mm")
                        }
                    }
                }
            } catch (e: Exception) {
                logger.tag("CameraLensDetector")
                logger.w("Error reading logical camera $cameraId: ${e.message}")
            }
        }
        return logicalCameras
    }

    /**
     * 扫描后置物理摄像头（非逻辑多摄或只有一个物理摄像头的设备）
     */
    private fun scanPhysicalCameras(
        cameraManager: CameraManager,
        cameraIds: Array<String>,
        hiddenCameraIds: LinkedHashSet<String>
    ): ArrayList<CameraLensInfo> {
        val logger = Logger.tree
        val physicalCameras = ArrayList<CameraLensInfo>()
        for (cameraId in cameraIds) {
            try {
                val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK) {
                    val capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                    val isLogicalMultiCamera = capabilities != null &&
                        capabilities.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA)
                    // availableCapabilities 为空时不访问 physicalCameraIds
                    val physicalCameraIds: Set<String> = if (capabilities != null) {
                        characteristics.physicalCameraIds
                    } else {
                        logger.tag("CameraLensDetector")
                        logger.w("Camera $cameraId: availableCapabilities is null, skipping physicalCameraIds access to avoid crash.")
                        emptySet()
                    }
                    // Non-logical cameras, and logical ones exposing at most one physical id, are
                    // treated as physical lenses here.
                    if (!isLogicalMultiCamera || physicalCameraIds.size <= 1) {
                        val focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                        val sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                        if (focalLengths != null && focalLengths.isNotEmpty()) {
                            val focalLength = focalLengths[0]
                            val sensorWidth = sensorSize?.width ?: 0f
                            val sensorHeight = sensorSize?.height ?: 0f
                            val equivalentFocal = toEquivalentFocal(focalLength, sensorWidth)
                            val lensType = classifyLensType(equivalentFocal, computeFieldOfView(focalLength, sensorWidth))
                            // Built like the logical entry but with true instead of false in the
                            // same position, plus isHidden from hiddenCameraIds. Label and ratio
                            // stay empty and 0 until formatZoomLabel fills them.
                            val lens = CameraLensInfo(
                                cameraId,
                                CameraMetadata.LENS_FACING_BACK,
                                focalLength,
                                "",
                                0f,
                                lensType == LensType.MAIN,
                                sensorWidth,
                                sensorHeight,
                                equivalentFocal,
                                lensType,
                                true,
                                hiddenCameraIds.contains(cameraId)
                            )
                            physicalCameras.add(lens)
                            logger.tag("CameraLensDetector")
                            logger.d("Added physical camera: ID=$cameraId, focal=${focalLength}mm→${equivalentFocal}mm, type=$lensType, isHidden=${lens.isHidden}")
                        }
                    }
                }
            } catch (e: Exception) {
                logger.tag("CameraLensDetector")
                logger.w("Error reading camera $cameraId: ${e.message}")
            }
        }
        return physicalCameras
    }

    /**
     * 分析相机的详细信息（包括变焦能力和镜头信息）
     */
    fun analyzeCamera(cameraId: String): CameraDetailedInfo {
        // Catches any Exception and returns a neutral result: 1.0x zoom, one physical camera, no
        // focal data, and neither ultra-wide nor telephoto. generateVirtualLenses treats that
        // result as a plain single camera with 1.0x and 2.0x entries.
        val logger = Logger.tree
        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val characteristics = cameraManager.getCameraCharacteristics(cameraId)

            // A missing max digital zoom is treated as 1.0, meaning no digital zoom beyond the
            // lens itself.
            val maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1.0f
            val capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
            val isLogicalMultiCamera = capabilities?.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA) ?: false

            // Null when the device reports no zoom-ratio range; it is passed through unchanged
            // into the result.
            val zoomRatioRange = characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)

            val physicalFocalLengths = mutableListOf<Float>()
            val physicalFOVs = mutableListOf<Float>()
            var currentPhysicalCameraCount = 1

            if (isLogicalMultiCamera) {
                // Each physical id of a logical camera is read separately, and every focal length
                // it lists adds one entry. A physical camera listing two focal lengths therefore
                // contributes two, and the lists can be longer than currentPhysicalCameraCount.
                val physicalCameraIds = characteristics.physicalCameraIds
                currentPhysicalCameraCount = physicalCameraIds.size // Actual physical cameras from the logical one

                val fullZoomRange = characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)
                if (fullZoomRange != null) {
                    logger.tag("CameraLensDetector")
                    logger.d("逻辑摄像头完整变焦范围: ${fullZoomRange.lower}x ~ ${fullZoomRange.upper}x")
                }

                // 扫描物理摄像头
                for (physicalCameraId in physicalCameraIds) {
                    try {
                        val physicalCharacteristics = cameraManager.getCameraCharacteristics(physicalCameraId)
                        val physicalFocalLengthsArr = physicalCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                        val physicalSensorSize = physicalCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)

                        // Focal lengths and angles are appended together, so index i of both lists
                        // describes the same lens; generateVirtualLenses depends on this when it
                        // zips them.
                        physicalFocalLengthsArr?.forEach { focalLength ->
                            val sensorWidth = physicalSensorSize?.width ?: 0f
                            val equivalentFocal = toEquivalentFocal(focalLength, sensorWidth)
                            val fov = computeFieldOfView(focalLength, sensorWidth)
                            physicalFocalLengths.add(equivalentFocal)
                            physicalFOVs.add(fov)
                            logger.tag("CameraLensDetector")
                            logger.d("Physical camera $physicalCameraId: focal=${focalLength}mm, equivalent=${equivalentFocal}mm, FOV=${fov}°")
                        }
                    } catch (e: Exception) {
                        logger.tag("CameraLensDetector")
                        logger.w("Error reading physical camera $physicalCameraId: ${e.message}")
                    }
                }
            } else {
                // 对于非逻辑多摄系统，currentPhysicalCameraCount 保持为 1
                val physicalFocalLengthsArr = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                val physicalSensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)

                physicalFocalLengthsArr?.forEach { focalLength ->
                    val sensorWidth = physicalSensorSize?.width ?: 0f
                    val equivalentFocal = toEquivalentFocal(focalLength, sensorWidth)
                    val fov = computeFieldOfView(focalLength, sensorWidth)
                    physicalFocalLengths.add(equivalentFocal)
                    physicalFOVs.add(fov)
                }
            }

            physicalFocalLengths.sorted()

            // 基于等效焦距和视场角判断是否存在超广角/长焦
            val hasUltraWide = physicalFocalLengths.any { it < MAIN_FOCAL_LENGTH_THRESHOLD } ||
                physicalFOVs.any { it >= 84f }
            // Either measure is enough. Equivalents [13, 26, 77] with angles of about [108, 69,
            // 26] degrees set both flags: 13 is below 24 for ultra-wide, and 77 misses the 85mm
            // threshold but its 26° angle is at most 63.
            val hasTelephoto = physicalFocalLengths.any { it >= TELEPHOTO_FOCAL_LENGTH_THRESHOLD } ||
                physicalFOVs.any { it <= 63f }
            
            logger.tag("CameraLensDetector")
            logger.d("Camera $cameraId analysis - Focal lengths: $physicalFocalLengths, FOVs: $physicalFOVs, TelephotoStart: ${TELEPHOTO_FOCAL_LENGTH_THRESHOLD}mm, UltraWide: $hasUltraWide, Telephoto: $hasTelephoto, ZoomRange: $zoomRatioRange")
            
            return CameraDetailedInfo(
                maxDigitalZoom = maxDigitalZoom,
                isLogicalMultiCamera = isLogicalMultiCamera,
                physicalCameraCount = currentPhysicalCameraCount,
                physicalCameraFocalLengths = physicalFocalLengths,
                physicalCameraFOVs = physicalFOVs,
                zoomRatioRange = zoomRatioRange,
                hasUltraWide = hasUltraWide,
                hasTelephoto = hasTelephoto
            )
        } catch (e: Exception) {
            logger.tag("CameraLensDetector")
            logger.e("Error getting detailed camera info for $cameraId: ${e.message}")
            return CameraDetailedInfo(
                maxDigitalZoom = 1.0f,
                isLogicalMultiCamera = false,
                physicalCameraCount = 1,
                physicalCameraFocalLengths = emptyList(),
                physicalCameraFOVs = emptyList(),
                zoomRatioRange = null,
                hasUltraWide = false,
                hasTelephoto = false
            )
        }
    }
    
    /**
     * 为单摄像头设备生成虚拟镜头
     * @param existingCamera 可选的预获取的相机信息，如果为null则自己调用analyzeCamera
     */
    fun generateVirtualLenses(cameras: ArrayList<CameraLensInfo>, existingCamera: CameraDetailedInfo?) {
        val logger = Logger.tree
        // Precondition: cameras holds at least one entry. The first entry becomes the template,
        // and the list is cleared and refilled in place, so callers read the result from the same
        // list they passed in.
        val mainCamera = cameras.first()
        cameras.clear()
        
        // 优化：只调用一次analyzeCamera或使用已有的分析结果
        val cameraInfo = existingCamera ?: analyzeCamera(mainCamera.id)
        val hasMultiplePhysicalCameras = cameraInfo.physicalCameraCount > 1
        
        val source = if (existingCamera != null) "cached" else "fresh"
        logger.tag("CameraLensDetector")
        logger.d("Single camera analysis ($source) - ID: ${mainCamera.id}, Logical: ${cameraInfo.isLogicalMultiCamera}, Physical count: ${cameraInfo.physicalCameraCount}, Max zoom: ${cameraInfo.maxDigitalZoom}x, UltraWide: ${cameraInfo.hasUltraWide}, Telephoto: ${cameraInfo.hasTelephoto}, Focal lengths: ${cameraInfo.physicalCameraFocalLengths}, FOVs: ${cameraInfo.physicalCameraFOVs}")
        
        // The physical-based path needs a logical multi-camera with more than one physical camera
        // and some sign of reach: ultra-wide, telephoto, or max digital zoom of 5x or more. Every
        // other case produces the fixed 1.0x main and 2.0x telephoto pair.
        if (cameraInfo.isLogicalMultiCamera && hasMultiplePhysicalCameras &&
            (cameraInfo.hasUltraWide || cameraInfo.hasTelephoto || cameraInfo.maxDigitalZoom >= 5f)) {
            // 检测到逻辑多摄系统和物理摄像头数量>1，创建精确的变焦范围
            val focalLengths = cameraInfo.physicalCameraFocalLengths
            val fovs = cameraInfo.physicalCameraFOVs
            logger.tag("CameraLensDetector")
            logger.d("Creating physical-based virtual lenses - Focal lengths: ${focalLengths.sorted()}, FOVs: ${fovs.sortedDescending()}")

            // Pairs of (equivalent focal, angle) sorted by focal length, so index 0 is the widest
            // lens.
            val lensList = focalLengths.zip(fovs)
                .sortedBy { it.first } // 按焦距升序

            val sortedFocalLengths = focalLengths.sorted()

            // --- 选取主摄像头 ---
            // 优先取第一个等效焦距在 24-85mm 之间，或视场角在 63°-84° 之间的非长焦镜头
            val defaultMainFocal = 28f  // 28mm等效
            // Takes the widest lens in the 24–85mm range, or one whose angle is 63–84° and whose
            // focal is under 85mm. For [(13,108), (26,69), (77,26)] this picks (26,69).
            var mainCameraInfo = lensList.firstOrNull {
                (it.first >= ULTRA_WIDE_FOCAL_LENGTH_THRESHOLD && it.first < TELEPHOTO_FOCAL_LENGTH_THRESHOLD) ||
                (it.second in STANDARD_FOV_THRESHOLD..84f && it.first < TELEPHOTO_FOCAL_LENGTH_THRESHOLD)
            }
            // 否则在所有非长焦镜头中找最接近标准主摄(28mm)的
            if (mainCameraInfo == null) {
                // Fallback to the non-telephoto lens closest to 28mm. From [(13,108), (120,17)],
                // only 13 is under 85, so it becomes the main lens.
                val mainCandidate = lensList
                    .filter { it.first < TELEPHOTO_FOCAL_LENGTH_THRESHOLD }  // 排除长焦
                    .minByOrNull { Math.abs(it.first - defaultMainFocal) }
                mainCameraInfo = mainCandidate
                // 如果筛选后仍为空，fallback
                if (mainCameraInfo == null) {
                    // Reached only when every lens is 85mm or longer, or the list is empty. It
                    // picks the second lens when an ultra-wide is reported and the first
                    // otherwise, with a 28mm/75° placeholder for a missing index.
                    mainCameraInfo = if (cameraInfo.hasUltraWide) lensList.getOrNull(1) ?: Pair(defaultMainFocal, 75f)
                    else lensList.getOrNull(0) ?: Pair(defaultMainFocal, 75f)
                }
            }
            val mainFocalLength = mainCameraInfo.first
            val mainFOV = mainCameraInfo.second

            // 超广角
            if (cameraInfo.hasUltraWide) {
                // The ratio is unrounded division, for example 14 / 26 ≈ 0.54. withZoom multiplies
                // the template's focal lengths by it, and its label prints one decimal, 0.5x.
                val ultraWideFocal = lensList.first().first
                val ratio = ultraWideFocal / mainFocalLength
                cameras.add(mainCamera.withZoom(ratio, LensType.ULTRA_WIDE, false))
                logger.tag("CameraLensDetector")
                logger.d("Added ultra-wide: ${ratio}x (${lensList.first().first}mm, FOV=${lensList.first().second}°)")
            }

            // 主摄
            cameras.add(mainCamera.withZoom(1.0f, LensType.MAIN, true))
            logger.tag("CameraLensDetector")
            logger.d("Added main: 1.0x (${mainFocalLength}mm, FOV=${mainFOV}°)")

            // 长焦
            val physicalMax = cameraInfo.zoomRatioRange?.upper // 获取物理最大值

            // If hasTelephoto came only from an angle of 63° or less on a lens shorter than 24mm,
            // the candidate filter below comes back empty and no telephoto entry is added.
            if (cameraInfo.hasTelephoto) {
                // 硬件支持长焦，按焦距规则选择
                val telephotoCandidates = lensList.filter {
                    it.first >= TELEPHOTO_FOCAL_LENGTH_THRESHOLD ||
                            (it.second <= STANDARD_FOV_THRESHOLD && it.first >= ULTRA_WIDE_FOCAL_LENGTH_THRESHOLD)
                }

                if (telephotoCandidates.isNotEmpty()) {
                    // focal × 1000 dominates the key, so the longest lens wins and the angle only
                    // breaks ties between equal focal lengths. For example, 77mm at 26° scores
                    // 77000 + 74 = 77074.
                    val selected = telephotoCandidates.maxByOrNull { pair ->
                        // key = (100 - FOV) + focalLength * 1000
                        (100f - pair.second) + pair.first * 1000f
                    } ?: telephotoCandidates.minByOrNull { it.second }!!

                    val telephotoFocal = selected.first
                    val telephotoFOV = selected.second
                    // Rounded up to one decimal: 77 / 26 ≈ 2.96 becomes ceil(29.6) / 10 = 3.0. A
                    // ratio under 2.0, such as 48 / 26 → 1.9, is then raised to 2.0.
                    val ratio = ceil(telephotoFocal / mainFocalLength * 10f) / 10f

                    // 至少 2.0x
                    val extended = if (2.0f < ratio) ratio else 2.0f

                    cameras.add(mainCamera.withZoom(extended, LensType.TELEPHOTO, false))
                    logger.tag("CameraLensDetector")
                    logger.d("Added extended telephoto: telephotoZoomRatio = $ratio extendedTelephotoRatio = ${extended}x (${telephotoFocal}mm base, FOV=${telephotoFOV}°, extended digital)")
                }
            } else {
                // 硬件不支持长焦，回退到默认 2.0x
                cameras.add(mainCamera.withZoom(2.0f, LensType.TELEPHOTO, false))
                logger.tag("CameraLensDetector")
                logger.d("Added digital telephoto fallback: 2.0x")
            }
        } else if (cameraInfo.maxDigitalZoom >= 5f) {
            // 最大变焦高但无明确物理摄像头信息的单摄设备
            cameras.add(mainCamera.withZoom(1.0f, LensType.MAIN, true))
            // Same two entries as the final else, so a high max zoom without multi-camera data
            // ends up exactly like a plain single camera.
            cameras.add(mainCamera.withZoom(2.0f, LensType.TELEPHOTO, false))
        } else {
            // 真正的单摄设备，使用推荐的镜头组合
            cameras.add(mainCamera.withZoom(1.0f, LensType.MAIN, true))
            cameras.add(mainCamera.withZoom(2.0f, LensType.TELEPHOTO, false))
        }
        
        logger.tag("CameraLensDetector")
        logger.d("Added optimized lens system for single camera device: ${cameras.size} lenses")
    }

    /**
     * Scales to a 36mm-wide frame: 5.6mm on a 7.0mm-wide sensor gives 5.6 / 7.0 * 36 = 28.8mm. A
     * width of 0 or less uses the fixed 7.5 factor, so 4.0mm becomes 30mm.
     */
    fun toEquivalentFocal(focal: Float, sensorWidth: Float): Float {
        return if (sensorWidth > 0f) {
            (focal / sensorWidth) * 36f
        } else {
            // 无传感器尺寸时按 4.8mm 传感器换算 (36 / 4.8)
            focal * 7.5f
        }
    }

    /**
     * Horizontal angle in degrees from the sensor width: a 6.4mm width with a 4.8mm focal gives
     * 2·atan(3.2 / 4.8) ≈ 67.4°. Without a width it uses the equivalent focal against half a 36mm
     * frame, so 4.0mm → 30mm → 2·atan(0.6) ≈ 61.9°.
     */
    fun computeFieldOfView(focal: Float, sensorWidth: Float): Float {
        // 57.295776 = 180 / π（弧度转角度）
        return if (sensorWidth > 0f) {
            2f * atan((sensorWidth / 2f) / focal) * 57.295776f
        } else {
            // 按等效焦距计算，18 为全画幅宽度的一半 (36mm / 2)
            2f * atan(18f / toEquivalentFocal(focal, sensorWidth)) * 57.295776f
        }
    }

    /**
     * Returns the label and the numeric ratio against mainFocal, e.g. 78mm against 26mm gives
     * (3.0x, 3.0). A MAIN lens with exactly the main focal is pinned to 1.0x. A mainFocal of 0 or
     * less yields ratio 1 for every lens.
     */
    fun formatZoomLabel(type: LensType, equivalentFocal: Float, mainFocal: Float): Pair<String, Float> {
        val zoom = if(mainFocal > 0) equivalentFocal / mainFocal else 1f
        return when(type) {
            LensType.ULTRA_WIDE -> Pair("${"%.1f".format(zoom)}x", zoom)
            LensType.MAIN -> if (equivalentFocal == mainFocal) Pair("1.0x", 1f) else Pair("${"%.1f".format(zoom)}x", zoom)
            LensType.TELEPHOTO -> Pair("${"%.1f".format(zoom)}x", zoom)           // 将焦段显示为相对主摄的倍率
        }
    }

    /**
     * The focal ranges cover every ordinary number, and 85 itself goes to TELEPHOTO because that
     * check runs before the inclusive MAIN range, so focalBased is null only for NaN. A
     * non-positive equivalent skips the focal result and falls back to the angle: 0mm at 70° gives
     * MAIN, and a missing angle as well also gives MAIN.
     */
    fun classifyLensType(equivalentFocal:Float, fov:Float): LensType {
        // 优先使用焦距阈值判断
        val focalBased = when {
            equivalentFocal < MAIN_FOCAL_LENGTH_THRESHOLD -> LensType.ULTRA_WIDE  // <24mm → 超广
            equivalentFocal >= TELEPHOTO_FOCAL_LENGTH_THRESHOLD -> LensType.TELEPHOTO  // ≥85mm → 长焦
            equivalentFocal in MAIN_FOCAL_LENGTH_THRESHOLD..TELEPHOTO_FOCAL_LENGTH_THRESHOLD -> LensType.MAIN  // 24-85mm → 主摄
            else -> null
        }

        // 如果有等效焦距，使用焦距判断结果
        if (focalBased != null && equivalentFocal > 0) {
            return focalBased
        }

        // 视场角作为备用判断（针对缺少物理焦距信息的设备）
        return when {
            fov >= 84f -> LensType.ULTRA_WIDE   // ≥84° → 超广
            fov >= 63f -> LensType.MAIN         // 63-84° → 主摄
            fov > 0f && fov < 63f -> LensType.TELEPHOTO  // <63° → 长焦
            else -> LensType.MAIN
        }
    }

    /**
     * Scales both focal lengths by zoom, so a derived lens carries the template's equivalent ×
     * zoom and formatZoomLabel recovers the same ratio against the main entry. Applying it to an
     * entry that already has a ratio multiplies that entry's own focal lengths again.
     */
    fun CameraLensInfo.withZoom(zoom: Float, lensType: LensType, isMain: Boolean): CameraLensInfo {
        return copy(
            zoomRatio = zoom,
            displayName = "%.1fx".format(zoom),
            focalLength = focalLength * zoom,
            isMainCamera = isMain,
            lensType = lensType,
            equivalentFocalLength = equivalentFocalLength * zoom,
        )
    }

    /**
     * 处理逻辑多摄像头：基于该逻辑摄像头生成虚拟镜头，并按主摄等效焦距设置倍率标签。
     * @return 该摄像头的最大数字变焦
     */
    private fun processLogicalCamera(cameraInfo: CameraLensInfo,
                                     availableLenses: ArrayList<CameraLensInfo>): Float {
        val logger = Logger.tree
        logger.tag("CameraLensDetector")
        logger.d("Handling logical camera: ${cameraInfo.id}")
        // This analysis only supplies the returned max digital zoom. generateVirtualLenses
        // receives null, so it analyses the camera again for its own decisions.
        val info = analyzeCamera(cameraInfo.id)
        val mutableCam = arrayListOf(cameraInfo)
        generateVirtualLenses(mutableCam, null)
        // 获取主相机等效焦距，用于标签计算
        val mainEq = mutableCam.firstOrNull { it.isMainCamera }?.equivalentFocalLength ?: cameraInfo.equivalentFocalLength
        for (c in mutableCam) {
            val (label, ratio) = formatZoomLabel(c.lensType, c.equivalentFocalLength, mainEq)
            // copy keeps the remaining fields, so every virtual lens appended here carries the
            // logical camera's id and differs only in zoom, type and focal values.
            availableLenses.add(c.copy(displayName = label, zoomRatio = ratio))
        }
        logger.tag("CameraLensDetector")
        logger.d("Logical camera generated ${mutableCam.size} virtual lenses")
        return info.maxDigitalZoom
    }

    /**
     * 处理单个物理摄像头：复用已分析的相机信息生成虚拟镜头，并设置倍率标签。
     * @return 该摄像头的最大数字变焦
     */
    private fun processSinglePhysicalCamera(
        cameraInfo: CameraLensInfo,
        availableLenses: ArrayList<CameraLensInfo>
    ): Float {
        val logger = Logger.tree
        logger.tag("CameraLensDetector")
        logger.d("Handling single physical camera: ${cameraInfo.id}")
        // Unlike processLogicalCamera, this analysis is handed to generateVirtualLenses, so the
        // camera's characteristics are analysed once.
        val info = analyzeCamera(cameraInfo.id)
        val mutableCam = arrayListOf(cameraInfo)

        // 使用已有的分析结果生成虚拟镜头
        generateVirtualLenses(mutableCam, info)

        // 设置标签
        val mainEq = mutableCam.firstOrNull { it.isMainCamera }?.equivalentFocalLength ?: cameraInfo.equivalentFocalLength
        for (c in mutableCam) {
            val (label, ratio) = formatZoomLabel(c.lensType, c.equivalentFocalLength, mainEq)
            availableLenses.add(c.copy(displayName = label, zoomRatio = ratio))
        }
        logger.tag("CameraLensDetector")
        logger.d("Single physical camera generated ${availableLenses.size} virtual lenses")
        return info.maxDigitalZoom
    }

    /**
     * 处理多个物理摄像头：设置倍率标签、合并长焦、去除几乎重复的倍率，
     * 没有长焦时补充 2.0x 数字长焦。
     * @return 所有摄像头中最大的数字变焦
     */
    private fun analyzeMultiLensSystem(
        cameras: ArrayList<CameraLensInfo>,
        availableLenses: ArrayList<CameraLensInfo>
    ): Float {
        val logger = Logger.tree
        logger.tag("CameraLensDetector")
        logger.d("Handling ${cameras.size} physical cameras")
        var globalMaxZoom = 1.0f
        // The first lens flagged main, or else the first in scan order, is the reference. Each
        // label is equivalent / mainEq, so lenses at 13, 26 and 77mm with 26 as main give 0.5x,
        // 1.0x and 3.0x (ratio 2.96).
        val mainCamera = cameras.firstOrNull { it.isMainCamera } ?: cameras.first()
        val mainEq = mainCamera.equivalentFocalLength
        cameras.forEach { cam ->
            val info = analyzeCamera(cam.id)
            if (info.maxDigitalZoom > globalMaxZoom) globalMaxZoom = info.maxDigitalZoom
            val (label, ratio) = formatZoomLabel(cam.lensType, cam.equivalentFocalLength, mainEq)
            availableLenses.add(cam.copy(displayName = label, zoomRatio = ratio))
        }
        // Presence is decided by the 0.8 and 1.8 ratio cut-offs rather than by lens type.
        // hasUltraWide is only logged, while hasTelephoto gates the merge below.
        val hasUltraWide = availableLenses.any { it.zoomRatio < 0.8f }
        val hasTelephoto = availableLenses.any { it.zoomRatio > 1.8f }
        logger.tag("CameraLensDetector")
        logger.d("Multi-lens system analysis: UltraWide=$hasUltraWide, Telephoto=$hasTelephoto, Total=${availableLenses.size}")
        if(hasTelephoto) {
            // 多个长焦镜头只保留一个
            val teleList = ArrayList(availableLenses.filter { it.zoomRatio > 1.8f && it.lensType == LensType.TELEPHOTO })
            if (teleList.size > 1) {
                // 删除所有长焦，然后仅保留最佳者
                availableLenses.removeAll(teleList)
                // Entries at 5x or less score their own ratio, and longer ones score 100 minus it.
                // The shortest telephoto up to 5x therefore wins (3.0 beats 10.0, scores 3 vs 90).
                // If all exceed 5x, the longest wins (10.0 beats 6.0, scores 90 vs 94).
                val best = teleList.minByOrNull { if (it.zoomRatio <= 5f) it.zoomRatio else 100f - it.zoomRatio }
                    ?: teleList.maxByOrNull { it.zoomRatio }
                if (best != null) {
                    availableLenses.add(best)
                    logger.tag("CameraLensDetector")
                    logger.d("Merged telephoto lenses to single best: ${best.zoomRatio}x")
                }
            }
        }
        val filtered = mutableListOf<CameraLensInfo>()
        // Ascending order means each lens is compared only with lower ratios already kept. Two
        // MAIN entries at 1.0 and 1.1 keep only 1.0, while telephotos, and lenses of different
        // types within 0.2, all stay.
        val sortedValues = availableLenses.sortedBy { it.zoomRatio }  // 删除同类型、几乎同倍率的重复（长焦除外）
        for (lens in sortedValues) {
            val duplicate = filtered.any { existing ->
                val close = abs(existing.zoomRatio - lens.zoomRatio) < 0.2f
                existing.lensType == lens.lensType &&
                    existing.lensType != LensType.TELEPHOTO && lens.lensType != LensType.TELEPHOTO &&
                    close
            }
            if (!duplicate) filtered.add(lens)
        }
        // The list is replaced only when something was dropped; otherwise it keeps its insertion
        // order, which buildVirtualLensRanges sorts anyway.
        if (filtered.size < availableLenses.size) {
            availableLenses.clear()
            availableLenses.addAll(filtered)
            logger.tag("CameraLensDetector")
            logger.d("Removed duplicate zoom levels, optimized to ${availableLenses.size} lenses")
        // 多摄系统本身不需要添加长焦，如果已经有长焦镜头
        }
        // Any lens above 1.8x counts here regardless of type. Otherwise a 2.0x telephoto is
        // derived from the main-flagged lens, or from the first entry when none is flagged.
        if (!availableLenses.any { it.zoomRatio > 1.8f }) {
            // 没有长焦时提供数字长焦作为备用
            val mainLens = availableLenses.firstOrNull { it.isMainCamera } ?: availableLenses.first()
            availableLenses.add(mainLens.withZoom(2.0f, LensType.TELEPHOTO, false))
            logger.tag("CameraLensDetector")
            logger.d("Added digital telephoto fallback: 2.0x")
        }
        logger.tag("CameraLensDetector")
        logger.d("Multiple physical cameras processed: ${availableLenses.size} lenses")
        return globalMaxZoom
    }

    /**
     * 为镜头列表构建虚拟变焦区间。
     * 区间规则：
     *   1. 按 zoomRatio 升序
     *   2. 最低区间下界：若包含 ULTRA_WIDE 取该镜头 zoomRatio，否则 1.0x
     *   3. 后续区间下界：当前镜头 zoomRatio
     *   4. 最后区间上界：min(zoomRatio * 5, maxDigitalZoom)
     *   5. 其他区间上界：下一个镜头 zoomRatio - 0.001（避免与下一起点重叠）
     *   6. 过滤掉宽度小于 0.2 的区间；全部被过滤时返回未过滤的结果
     */
    private fun buildVirtualLensRanges(cameraFrame: ArrayList<CameraLensInfo>, maxDigitalZoom: Float): List<CameraLensInfo> {
        val logger = Logger.tree
        // 1. Huawei 设备仅保留主摄和长焦
        val isHuawei = DeviceModelDetector.isBrand("huawei")
        val filteredLenses = if (isHuawei) {
            val filtered = cameraFrame.filter { lens ->
                lens.lensType == LensType.MAIN || lens.lensType == LensType.TELEPHOTO
            }
            if (filtered.isNotEmpty()) {
                if (filtered.size != cameraFrame.size) {
                    logger.tag("CameraLensDetector")
                    logger.d("Applied Huawei lens restriction: ${cameraFrame.size} -> ${filtered.size}, removed ultra-wide lenses")
                }
                filtered
            } else {
                logger.tag("CameraLensDetector")
                logger.w("Huawei lens restriction produced empty result, keeping original lenses")
                cameraFrame
            }
        } else cameraFrame
        val availableLenses = ArrayList(filteredLenses)

        // 2. 排序确保升序
        if (availableLenses.size > 1) {
            availableLenses.sortWith(compareBy { it.zoomRatio })
        }

        logger.tag("CameraLensDetector")
        logger.d("Using max digital zoom: ${maxDigitalZoom}x for virtual lens range calculation")

        // An empty input is returned empty without ranges; detectAvailableLenses avoids this by
        // adding the default camera beforehand.
        var resultLenses: List<CameraLensInfo> = availableLenses
        if (availableLenses.isNotEmpty()) {
            // 3. 构建区间
            val virtualLenses = mutableListOf<CameraLensInfo>()

            //  排序.
            val sortedLenses = availableLenses.sortedBy { it.zoomRatio }

            // Worked example: a 0.5x ultra-wide, a 1.0x main and a 3.0x telephoto with
            // maxDigitalZoom 10 give bands 0.5–0.999, 1.0–2.999 and 3.0–10 (3.0 × 5 = 15, capped
            // at 10). Without an ultra-wide, the lowest lens starts at 1.0 whatever its own ratio.
            for (i in sortedLenses.indices) {
                val c = sortedLenses[i]
                val minZoom = if (i == 0) {
                    // 最低区间下界：若存在超广则用其 zoom，否则 1.0
                    if (sortedLenses.any { it.lensType == LensType.ULTRA_WIDE }) c.zoomRatio else 1.0f
                } else c.zoomRatio  // 当前区间从自身倍率开始
                // A maxDigitalZoom less than 0.2 above the last ratio leaves that band narrower
                // than 0.2 or negative, so the filter below removes it.
                val maxZoom = if (i == sortedLenses.size - 1) {
                    // 末区间上界：自身倍率的 5 倍，且不超过最大数字变焦
                    minOf(c.zoomRatio * 5f, maxDigitalZoom)
                } else sortedLenses[i + 1].zoomRatio - 0.001f
                virtualLenses.add(c.copy(minZoomRatio = minZoom, maxZoomRatio = maxZoom))
                logger.tag("CameraLensDetector")
                logger.d("Virtual lens range: ${c.displayName} covers ${minZoom}x - ${maxZoom}x")
            }

            // --- 过滤掉过窄的镜头区间 ---
            val filterVirtualLenses = virtualLenses.filter { value ->
                val range = value.maxZoomRatio - value.minZoomRatio
                // Close neighbours lose the lower lens: 1.0x followed by 1.1x gives 1.0–1.099,
                // width 0.099, so the 1.0x entry is dropped. The 1.1x band still starts at 1.1,
                // leaving 1.0–1.1 uncovered.
                val remain = range >= 0.2f
                if (!remain) {
                    logger.tag("CameraLensDetector")
                    logger.d("Filtering out lens ${value.displayName} with range $range (< 0.2)")
                }
                remain
            }
            // If every band is too narrow, the unfiltered bands are returned, so a non-empty input
            // never produces an empty result.
            if (filterVirtualLenses.isNotEmpty()) {
                logger.tag("CameraLensDetector")
                logger.d("Filtered lenses: ${virtualLenses.size} -> ${filterVirtualLenses.size}")
                resultLenses = filterVirtualLenses
            } else {
                logger.tag("CameraLensDetector")
                logger.w("All lenses filtered out, returning original list")
                resultLenses = virtualLenses
            }
        }
        logger.tag("CameraLensDetector")
        logger.d("Final lens count with ranges: ${resultLenses.size}")
        return resultLenses
    }
}
