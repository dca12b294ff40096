package com.melravel.reefcolor.camera.domain.usecase

import app.camera2.CameraController2
import app.camera3.CameraLensInfo
import app.logging.RenderRegistry
import app.logging.RenderRegistry as LogUtils
import com.melravel.reefcolor.MainActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Use case for managing multi-lens camera zoom functionality
 */
class MultiLensZoomUseCase(
    activity: MainActivity,
    private val cameraController: CameraController2
) {
    
    private val lensDetector = CameraLensDetector(activity)
    
    // Available camera lenses
    private val _availableLenses = MutableStateFlow<List<CameraLensInfo>>(emptyList())
    val availableLensesFlow = _availableLenses.asStateFlow()
    
    // Current active lens and zoom level
    private val _currentLens = MutableStateFlow<CameraLensInfo?>(null)
    val currentLensFlow = _currentLens.asStateFlow()
    
    private val _zoomRatio = MutableStateFlow(1f)
    val zoomRatioFlow = _zoomRatio.asStateFlow()
    
    // Cache for performance optimization
    private var backLenses: List<CameraLensInfo> = emptyList()
    private var frontLenses: List<CameraLensInfo> = emptyList()
    private var cachedZoomRange: Pair<Float, Float>? = null
    private var cachedLensesHash: Int = 0
    
    /**
     * Detect and initialize available camera lenses with caching
     */
    suspend fun initialize() {
        try {
            val lenses = lensDetector.detectAvailableLenses()
            
            // Cache back lenses for future use
            backLenses = lenses
            _availableLenses.value = lenses
            
            // Set initial lens (main camera or first available)
            val mainLens = lenses.find { it.isMainCamera } ?: lenses.firstOrNull()
            mainLens?.let { 
                _currentLens.value = it
                _zoomRatio.value = it.zoomRatio
            }
            
            RenderRegistry.helper.debug("MultiLensZoomUseCase initialized with ${lenses.size} back lenses (cached)")
            
        } catch (e: Exception) {
            RenderRegistry.helper.error("Error initializing MultiLensZoomUseCase: ${e.message}")
        }
    }
    
    /**
     * Initialize front camera lenses with caching
     */
    suspend fun initializeFrontCamera() {
        try {
            // Use cached front lenses if available
            if (frontLenses.isEmpty()) {
                frontLenses = lensDetector.detectFrontCameraLenses()
            }
            
            // This is published even when empty, which makes the zoom methods return early.
            _availableLenses.value = frontLenses
            
            // Set first available front lens
            val firstLens = frontLenses.firstOrNull()
            firstLens?.let { 
                _currentLens.value = it
                _zoomRatio.value = it.zoomRatio
            }
            
            RenderRegistry.helper.debug("Front camera initialized with ${frontLenses.size} lenses (cached)")
            
        } catch (e: Exception) {
            RenderRegistry.helper.error("Error initializing front camera: ${e.message}")
        }
    }
    
    /**
     * Set specific zoom ratio
     */
    fun setZoomRatio(targetZoom: Float, smooth: Boolean = true) {
        try {
            // Early validation to avoid unnecessary processing
            val availableLenses = _availableLenses.value
            if (availableLenses.isEmpty()) {
                RenderRegistry.helper.warn("No available lenses, cannot set zoom ratio")
                return
            }
            
            // Get zoom range once
            val minZoom = availableLenses.minOfOrNull { it.minZoomRatio } ?: 0.5f
            val maxZoom = availableLenses.maxOfOrNull { it.maxZoomRatio } ?: 15.0f
            
            // Early return for invalid zoom ratios
            if (targetZoom < minZoom || targetZoom > maxZoom) {
                RenderRegistry.helper.warn("Zoom ratio out of range: ${targetZoom}x (min: ${minZoom}x, max: ${maxZoom}x)")
                return
            }
            
            // Enforce zoom range limits (0.5x to 15x)
            val constrainedZoom = targetZoom.coerceIn(minZoom, maxZoom)
            // This also caps the result to 0.5x–15x when lenses report a wider span. For example,
            // lenses covering 0.4x to 20x with a target of 18x give 15x.
            val validTargetZoom = constrainedZoom.coerceIn(0.5f, 15.0f)
            
            // Cache current lens to avoid multiple StateFlow access
            val currentLensValue = _currentLens.value ?: return
            val currentLensName = currentLensValue.displayName
            
            // Log the zoom ratio for debugging
            RenderRegistry.helper.debug("setZoomRatio: target=${targetZoom}x, constrained=${constrainedZoom}x, valid=${validTargetZoom}x, available range=${minZoom}x-${maxZoom}x, current lens=${currentLensName}, smooth=$smooth")
            
            // Find the best lens for this zoom level
            val bestLens = findLensForZoom(validTargetZoom)
            
            // A lens with the same cameraId as the current one takes the else branch, even if it
            // is a different instance.
            if (bestLens != null && bestLens.id != currentLensValue.id) {
                // Switch to different lens with virtual camera info
                RenderRegistry.helper.debug("Switching lens: ${currentLensName} -> ${bestLens.displayName} for zoom ${validTargetZoom}x")
                switchToLens(bestLens, validTargetZoom)
            } else {
                // Use current lens with virtual camera range
                RenderRegistry.helper.debug("Using current lens ${currentLensName} for zoom ${validTargetZoom}x")
                
                // Use smooth zoom if requested, otherwise use immediate zoom
                if (smooth) {
                    // A failure inside smoothZoomTo is logged here, and the zoom flow is still set
                    // to the target below.
                    try {
                        cameraController.smoothZoomController?.smoothZoomTo(validTargetZoom, 150L)
                    } catch (e: Exception) {
                        LogUtils.logError("Error setting zoom level: ${e.message}")
                    }
                } else {
                    cameraController.setZoomRatioImmediate(validTargetZoom)
                }
                _zoomRatio.value = validTargetZoom
                
                // Force UI update for current lens too
                _currentLens.value = _currentLens.value
            }
            
        } catch (e: Exception) {
            RenderRegistry.helper.error("Error setting zoom ratio: ${e.message}")
        }
    }
    
    /**
     * Zoom in by a step
     */
    fun zoomIn(step: Float = 0.1f, smooth: Boolean = true) {
        val availableLenses = _availableLenses.value
        if (availableLenses.isEmpty()) {
            RenderRegistry.helper.warn("No available lenses, cannot zoom in")
            return
        }
        
        // Use dynamic zoom range from available lenses instead of static lens range
        val (minZoom, maxZoom) = getZoomRange()
        val currentZoom = _zoomRatio.value
        val targetZoom = currentZoom + step
        
        // Check if we're already at the maximum zoom
        if (currentZoom >= maxZoom) {
            RenderRegistry.helper.debug("Already at maximum zoom: ${currentZoom}x (max: ${maxZoom}x)")
            return
        }
        
        // Ensure target zoom is within global limits (0.5x to 15x) and dynamic range
        val finalTargetZoom = targetZoom.coerceIn(minZoom, maxZoom).coerceIn(0.5f, 15.0f)
        
        RenderRegistry.helper.debug("ZoomIn: current=${currentZoom}x, target=${targetZoom}x, final=${finalTargetZoom}x, range=${minZoom}x-${maxZoom}x, smooth=$smooth")
        setZoomRatio(finalTargetZoom, smooth)
    }
    
    /**
     * Zoom out by a step
     */
    fun zoomOut(step: Float = 0.1f, smooth: Boolean = true) {
        val availableLenses = _availableLenses.value
        if (availableLenses.isEmpty()) {
            RenderRegistry.helper.warn("No available lenses, cannot zoom out")
            return
        }
        
        // Use dynamic zoom range from available lenses instead of static lens range
        val (minZoom, maxZoom) = getZoomRange()
        val currentZoom = _zoomRatio.value
        val targetZoom = currentZoom - step
        
        // Check if we're already at the minimum zoom
        if (currentZoom <= minZoom) {
            RenderRegistry.helper.debug("Already at minimum zoom: ${currentZoom}x (min: ${minZoom}x)")
            return
        }
        
        // Ensure target zoom is within global limits (0.5x to 15x) and dynamic range
        val finalTargetZoom = targetZoom.coerceIn(minZoom, maxZoom).coerceIn(0.5f, 15.0f)
        
        RenderRegistry.helper.debug("ZoomOut: current=${currentZoom}x, target=${targetZoom}x, final=${finalTargetZoom}x, range=${minZoom}x-${maxZoom}x, smooth=$smooth")
        setZoomRatio(finalTargetZoom, smooth)
    }
    
    /**
     * Switch to a specific lens
     */
    fun switchToLens(lensInfo: CameraLensInfo, targetZoom: Float? = null) {
        try {
            RenderRegistry.helper.debug("switchToLens: START - lens=${lensInfo.displayName}, id=${lensInfo.id}, targetZoom=${targetZoom ?: lensInfo.zoomRatio}x")
            
            val currentLensValue = _currentLens.value
            
            // Update current lens
            _currentLens.value = lensInfo
            RenderRegistry.helper.debug("switchToLens: Updated currentLens to ${lensInfo.displayName}")
            
            // Log a physical lens switch when the camera ID changes
            if (currentLensValue?.id != lensInfo.id) {
                RenderRegistry.helper.tag("MultiLensZoomUseCase")
                RenderRegistry.helper.debug("Performing physical camera switch to ID: ${lensInfo.id}")
            }
            
            // A null target falls back to the lens's own zoomRatio.
            val finalTargetZoom: Float = targetZoom ?: lensInfo.zoomRatio
            RenderRegistry.helper.debug("switchToLens: Calling cameraController.setZoomRatioImmediate(${finalTargetZoom}x)")
            
            // Apply target zoom immediately when switching lens
            cameraController.setZoomRatioImmediate(finalTargetZoom)
            _zoomRatio.value = finalTargetZoom
            
            RenderRegistry.helper.debug("switchToLens: COMPLETED - ${if (targetZoom != null) "Switched to lens: ${lensInfo.displayName} with target zoom ${finalTargetZoom}x (immediate)" else "Switched to lens: ${lensInfo.displayName} (${finalTargetZoom}x) (immediate)"}")
            
        } catch (e: Exception) {
            RenderRegistry.helper.exception(e, "Error switching to lens: ${e.message}")
        }
    }
    
    /**
     * Get the best lens for a given zoom ratio
     */
    fun findLensForZoom(zoomRatio: Float): CameraLensInfo? {
        val availableLenses = _availableLenses.value
        if (availableLenses.isEmpty()) return null
        
        // First try to find exact range match
        val exactMatch = availableLenses.find { lens ->
            zoomRatio >= lens.minZoomRatio && zoomRatio <= lens.maxZoomRatio
        }
        
        // If no exact match, find the closest lens by distance to its range
        val bestMatch = exactMatch ?: run {
            var closestLens: CameraLensInfo? = null
            var minDistance = Float.MAX_VALUE
            for (lens in availableLenses) {
                val distance = when {
                    zoomRatio < lens.minZoomRatio -> lens.minZoomRatio - zoomRatio
                    zoomRatio > lens.maxZoomRatio -> zoomRatio - lens.maxZoomRatio
                    else -> 0f
                }
                // The comparison is strict, so on equal distance the earlier lens in the list is
                // kept.
                if (distance < minDistance) {
                    closestLens = lens
                    minDistance = distance
                }
            }
            closestLens
        }
        
        // If current lens can handle this zoom level with extended range, stay with it
        val currentLens = _currentLens.value
        if (currentLens != null && bestMatch != null) {
            // Staying is allowed only when the current lens has the same cameraId as the chosen
            // match. The 10% margin widens a 1x–3x lens to 0.9x–3.3x. Only which instance is
            // returned changes, never the camera ID.
            val currentCanHandle = zoomRatio >= currentLens.minZoomRatio * 0.9f && 
                                 zoomRatio <= currentLens.maxZoomRatio * 1.1f && // Allow 10% beyond range
                                 currentLens.id == bestMatch.id
            
            if (currentCanHandle) {
                RenderRegistry.helper.debug("Staying with current lens ${currentLens.displayName} (extended range)")
                return currentLens
            }
        }
        
        if (bestMatch != null) {
            RenderRegistry.helper.debug("Selected virtual lens for zoom ${zoomRatio}x: ${bestMatch.displayName} (range: ${bestMatch.minZoomRatio}x-${bestMatch.maxZoomRatio}x)")
        }
        
        return bestMatch
    }
    
    /**
     * Get current zoom range from available lenses with caching
     */
    fun getZoomRange(): Pair<Float, Float> {
        val currentLenses = _availableLenses.value
        val currentLensesHash = currentLenses.hashCode()
        
        // Return cached value if lenses haven't changed
        if (cachedZoomRange != null && currentLensesHash == cachedLensesHash) {
            // The cached pair is reused only while the hash of the published lens list matches the
            // one stored with it. Since the field starts as null, the first call always computes.
            // Any change to the list's contents recomputes it.
            return cachedZoomRange!!
        }
        
        // Calculate new zoom range
        val minZoom = currentLenses.minOfOrNull { it.minZoomRatio } ?: 0.5f
        val maxZoom = currentLenses.maxOfOrNull { it.maxZoomRatio } ?: 15.0f
        
        val result = Pair(minZoom, maxZoom)
        cachedZoomRange = result
        cachedLensesHash = currentLensesHash
        
        return result
    }
    
    /**
     * Get current zoom ratio with lens information
     */
    fun getZoomRatioWithLabel(): Pair<Float, String> {
        val ratio = _zoomRatio.value
        val currentLensValue = _currentLens.value
        // Without a current lens the label reads 1.0x whatever the ratio. Otherwise the ratio is
        // rounded to one decimal, so 2.345 gives 2.3x. The default locale may use a comma
        // separator.
        val label = if (currentLensValue != null) {
            String.format("%.1fx", ratio)
        } else {
            "1.0x"
        }
        return Pair(ratio, label)
    }
    
    /**
     * Switch to back camera without re-detecting lenses (for performance)
     */
    fun switchToBackCamera() {
        // Nothing happens until initialize has stored a non-empty back lens list.
        if (backLenses.isNotEmpty()) {
            // Restore back camera lenses
            _availableLenses.value = backLenses
            
            // Set current lens to main camera or first available back lens
            val mainLens = backLenses.find { it.isMainCamera } ?: backLenses.firstOrNull()
            mainLens?.let { 
                _currentLens.value = it
                _zoomRatio.value = it.zoomRatio
            }
            
            RenderRegistry.helper.debug("Switched to back camera with ${backLenses.size} cached lenses, restored available lenses")
        }
    }
    
    /**
     * Switch to front camera without re-detecting lenses (for performance)
     */
    fun switchToFrontCamera() {
        // Cached front lenses are published for range and lens selection. Without them, the
        // published lens list is not changed here.
        if (frontLenses.isNotEmpty()) {
            // Back lenses stay cached for when switching back
            _availableLenses.value = frontLenses
            
            // Set current lens to first available front lens
            val firstLens = frontLenses.firstOrNull()
            firstLens?.let { 
                _currentLens.value = it
                _zoomRatio.value = it.zoomRatio
            }
            
            RenderRegistry.helper.debug("Switched to front camera with ${frontLenses.size} cached lenses, keeping back camera lens data")
        } else {
            // Only the zoom is reset. The current lens keeps its previous value.
            _zoomRatio.value = 1f
            RenderRegistry.helper.debug("Switched to front camera with no lenses, reset zoom to 1.0x, keeping back camera lens data")
        }
    }
    
    /**
     * Set zoom ratio from the slider, switching lens directly when needed
     */
    fun setZoomRatioForSlider(targetZoom: Float) {
        try {
            // Early validation to avoid unnecessary processing
            val availableLenses = _availableLenses.value
            if (availableLenses.isEmpty()) {
                RenderRegistry.helper.warn("No available lenses for slider, cannot set zoom ratio")
                return
            }
            
            // Get zoom range once
            val minZoom = availableLenses.minOfOrNull { it.minZoomRatio } ?: 0.5f
            val maxZoom = availableLenses.maxOfOrNull { it.maxZoomRatio } ?: 15.0f
            
            // Enforce zoom range limits (0.5x to 15x) - same as setZoomRatio
            val constrainedZoom = targetZoom.coerceIn(minZoom, maxZoom)
            val validTargetZoom = constrainedZoom.coerceIn(0.5f, 15.0f)
            
            // Cache current lens to avoid multiple StateFlow access
            val currentLensValue = _currentLens.value ?: return
            val currentLensName = currentLensValue.displayName
            
            RenderRegistry.helper.debug("setZoomRatioForSlider: target=${targetZoom}x, constrained=${constrainedZoom}x, valid=${validTargetZoom}x, available range=${minZoom}x-${maxZoom}x, current lens=${currentLensName}")
            
            // Check if we need to switch lens based on zoom ratio - same logic as setZoomRatio
            val bestLens = findLensForZoom(validTargetZoom)
            
            if (bestLens != null && bestLens.id != currentLensValue.id) {
                // Switch to different lens directly
                RenderRegistry.helper.debug("Switching lens for slider: ${currentLensName} -> ${bestLens.displayName} for zoom ${validTargetZoom}x")
                // The lens flow is set directly here rather than through switchToLens. The zoom is
                // always applied immediately.
                _currentLens.value = bestLens
                cameraController.setZoomRatioImmediate(validTargetZoom)
                _zoomRatio.value = validTargetZoom // Update UI zoom ratio after lens switch
                RenderRegistry.helper.debug("Switched to lens for slider: ${bestLens.displayName} with zoom ${validTargetZoom}x")
            } else {
                // Use current lens with the calculated zoom
                RenderRegistry.helper.info("Using current lens ${currentLensName} for slider zoom ${validTargetZoom}x")
                cameraController.setZoomRatioImmediate(validTargetZoom)
                _zoomRatio.value = validTargetZoom // Update UI zoom ratio after zoom operation
            }
            
        } catch (e: Exception) {
            RenderRegistry.helper.error("Error setting zoom ratio for slider: ${e.message}")
        }
    }
    
    /**
     * Update current zoom ratio from external source (e.g., pinch gesture)
     */
    fun updateZoomFromGesture(newZoomRatio: Float) {
        // Only the flow is updated. No range check, lens change or camera call happens here, and
        // later zoomIn or zoomOut steps start from this value.
        _zoomRatio.value = newZoomRatio
        RenderRegistry.helper.debug("Updated current zoom ratio from gesture: ${newZoomRatio}x")
    }
}
