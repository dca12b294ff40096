/*
 * Keeps the active FilterEngine for one context and effect mode and switches it as filters change.
 * initializeEngine builds an engine through LutLoader; updateFilter either reapplies the filter on
 * the current engine, reuses an engine cached per SdkType, or builds a new one; checkInitialized
 * then lazily runs initEffects once per switch. Render calls go to whichever engine is current,
 * and release frees it and then the cached ones.
 */
package app.device

import android.content.Context
import app.effect.engine.FilterEngine
import app.effect.engine.LutLoader
import app.logging.RenderRegistry
import app.render.CameraRenderHolder
import app.ui.callbacks.FilterRegistry
import app.ui.callbacks.StrengthConfig
import com.melravel.reefcolor.ui.reef.FilterConfig.SdkType
import com.melravel.reefcolor.utils.EffectMode

class EffectHelper(
    private val context: Context,
    private val effectMode: EffectMode = EffectMode.GPU
) {
    
    /**
     * Exposed as a plain field; replaced by initializeEngine and by cache swaps in updateFilter.
     */
    @JvmField
    var engine: FilterEngine? = null
    /**
     * Set only after initEffects succeeds; cleared whenever the engine or filter changes so
     * checkInitialized runs initEffects again.
     */
    private var engineReady: Boolean = false
    private var filterName: String? = null
    /**
     * Set when Polaroid is initialized so the next updateFilter skips its same-filter shortcut.
     */
    private var polaroidPending: Boolean = false
    /**
     * One parked engine per SdkType, filled when updateFilter switches away from a type; entries
     * stay until release.
     */
    private val engineCache = mutableMapOf<SdkType, FilterEngine>()
    private var sdkType: SdkType? = null
    private val timeTracker = CameraRenderHolder(7)
    
    /**
     * A true result is remembered; false, including when there is no engine, makes the next call
     * try initEffects again.
     */
    fun checkInitialized(): Boolean {
        if (engineReady) {
            return true
        }
        
        engineReady = engine?.initEffects() ?: false
        return engineReady
    }

    /**
     * Replaces engine without releasing the old one, which updateFilter handles first; a null
     * engine from LutLoader or an exception is logged and gives false, otherwise initEngine's
     * result is returned.
     */
    fun initializeEngine(filterName: String): Boolean {
        try {
            if (filterName == "Polaroid") {
                polaroidPending = true
            }
            timeTracker.beginStage("initializeEngine")

            val divingEngine = LutLoader.createFilterEngine(context, filterName, effectMode)
            if (divingEngine != null) {
                engine = divingEngine
                engineReady = false
                this.filterName = filterName
                sdkType = FilterRegistry.getSdkType(filterName)
                timeTracker.beginStage("initialize")
                val success = engine?.initEngine(effectMode == EffectMode.GPU_IMAGE) ?: false
                RenderRegistry.helper.tag("SenseTimeEffectHelper")
                RenderRegistry.helper.debug("使用滤镜 $filterName ($effectMode)初始化${this.sdkType}引擎: ${if (success) "成功" else "失败"} ")
                timeTracker.endStage()
                timeTracker.logStageTimings("TimeTracker")
                return success
            } else {
                RenderRegistry.helper.tag("SenseTimeEffectHelper")
                RenderRegistry.helper.error("无法为滤镜 $filterName 创建引擎")
                timeTracker.endStage()
                timeTracker.logStageTimings("TimeTracker")
                return false
            }
        } catch (e: Exception) {
            RenderRegistry.helper.tag("SenseTimeEffectHelper")
            RenderRegistry.helper.error("初始化滤镜引擎失败: ${e.message}")
            return false
        }
    }

    fun updateFilter(filterName: String): Boolean {
        val isPolaroid = filterName == "Polaroid"
        val isCurrentFilter = this.filterName == filterName
        // Shortcut: the same non-Polaroid filter with nothing pending only reports whether the
        // engine is initialized, so selecting Dive twice does no work the second time.
        if (!polaroidPending && !isPolaroid && isCurrentFilter) {
            return engine?.isInitialized() == true
        }
        polaroidPending = false

        timeTracker.beginStage("updateEffectResource")
        val newSdkType = FilterRegistry.getSdkType(filterName)
        // A null new type against a non-null old one also counts as a change.
        val sdkTypeChanged = this.sdkType != newSdkType

        if (sdkTypeChanged) {
            RenderRegistry.helper.tag("SenseTimeEffectHelper")
            RenderRegistry.helper.debug("SDK type changing from ${this.sdkType} to $newSdkType, cache enabled: true")

            // Park the outgoing engine under its old type so switching back can reuse it without a
            // rebuild.
            this.sdkType?.let { oldSdkType ->
                engine?.let { currentEngine ->
                    engineCache[oldSdkType] = currentEngine
                    RenderRegistry.helper.tag("SenseTimeEffectHelper")
                    RenderRegistry.helper.debug("Cached filter engine for SDK type: $oldSdkType")
                }
            }

            if (newSdkType != null && engineCache.containsKey(newSdkType)) {
                this.engine = engineCache[newSdkType]
                this.sdkType = newSdkType
                RenderRegistry.helper.tag("SenseTimeEffectHelper")
                RenderRegistry.helper.debug("Reused cached filter engine for SDK type: $newSdkType")
            } else {
                // Right after parking, the current engine is in the cache whenever the old type
                // was non-null, so this release happens only when there was no old type.
                engine?.let { currentEngine ->
                    if (this.sdkType == null || !engineCache.containsValue(currentEngine)) {
                        currentEngine.release()
                        RenderRegistry.helper.tag("SenseTimeEffectHelper")
                        RenderRegistry.helper.debug("Released uncached filter engine")
                    }
                }

                // On failure the stage is closed and false returned before any filter is applied.
                if (!initializeEngine(filterName)) {
                    timeTracker.endStage()
                    RenderRegistry.helper.tag("SenseTimeEffectHelper")
                    RenderRegistry.helper.error("Failed to create filter engine for SDK type: $newSdkType")
                    return false
                }
                RenderRegistry.helper.tag("SenseTimeEffectHelper")
                RenderRegistry.helper.debug("Created new filter engine for SDK type: $newSdkType")
            }
        }

        // Also reached when the type is unchanged, in which case the filter is just reapplied on
        // the current engine; engineReady is cleared afterward so effects are reinitialized.
        this.filterName = filterName
        val applied = engine?.applyFilter(filterName) ?: false
        engineReady = false
        timeTracker.endStage()
        return applied
    }

    fun prepareEffectResource(): Boolean {
        timeTracker.beginStage("setupEffectResource")
        // Needs filterName set by an earlier initializeEngine or updateFilter; with none the !!
        // throws.
        val result = engine?.applyFilter(filterName!!) ?: false
        timeTracker.endStage()
        timeTracker.logStageTimings("TimeTracker")
        return result
    }

    fun processIntValue(rgba: Int, inputTextureId: Int, outputTextureId: Int, width: Int, height: Int): Int {
        // With no engine the rgba argument comes back unchanged; applyEffectInt does the same.
        return engine?.renderBorder(rgba, inputTextureId, outputTextureId, width, height) ?: rgba
    }

    fun applyEffectInt(
        rgba: Int,
        inputTextureId: Int,
        outputTextureId: Int,
        width: Int,
        height: Int,
        discardEachFrame: Boolean,
        asynchronous: Boolean
    ): Int {
        return engine?.applyEffect(rgba,
            inputTextureId,
            outputTextureId,
            width,
            height,
            discardEachFrame,
            asynchronous) ?: rgba
    }

    fun setEngineOption(globalKey: Int, value: Boolean) {
        engine?.initColorCorrectRender(globalKey, value)
    }

    /**
     * For Dive, f is split at 0.2: up to 0.2 it scales color correction only (0.1 gives 0.5
     * correction, 0 effect); above it correction stays 1.0 and effect grows, e.g. 0.6 gives
     * (0.6−0.2)/0.8 = 0.5. Other filters pass f straight to setStrength.
     */
    fun applyDiveStrength(f: Float): Boolean {
        if (filterName == "Dive") {
            return if (filterName == "Dive") {
                engine?.updateColorCorrect()
                val strengthConfig: StrengthConfig
                if (f <= 0.2f) {
                    val align = f / 0.2f
                    RenderRegistry.helper.debug("mapPhotoStrength1 colorCorrectStrength $align")
                    strengthConfig = StrengthConfig(
                        align,
                        0.0f,
                        true
                    )
                } else {
                    val align = (f - 0.2f) / 0.8f
                    RenderRegistry.helper.debug("mapPhotoStrength2 effectStrength $align")
                    strengthConfig = StrengthConfig(
                        1.0f,
                        align,
                        false
                    )
                }

                RenderRegistry.helper.debug("DIVE filter strength mapping - input: $f, " +
                      "colorCorrect: ${strengthConfig.colorCorrectStrength}, effect: ${strengthConfig.effectStrength}")
                // Both setters run even if the first fails, and success needs both.
                val colorCorrectResult = engine?.setCorrectColorStrength(strengthConfig.colorCorrectStrength) ?: false
                val effectResult = engine?.setStrength(strengthConfig.effectStrength) ?: false
                val success = colorCorrectResult && effectResult
                if (success) {
                    RenderRegistry.helper.debug("Successfully applied DIVE filter strengths - colorCorrect: " +
                          "${strengthConfig.colorCorrectStrength}, effect: ${strengthConfig.effectStrength}")
                } else {
                    RenderRegistry.helper.error("Failed to apply DIVE filter strengths - colorCorrect result: " +
                              "$colorCorrectResult, effect result: $effectResult")
                }
                success
            } else {
                RenderRegistry.helper.warn("applyDiveFilterStrengthMapping called for non-DIVE filter: $filterName")
                false
            }
        } else {
            return engine?.setStrength(f) ?: false
        }
    }
    
    fun release() {
        try {
            // Cached engines are skipped here because the loop below releases them, so none is
            // released twice; an exception here returns early, leaving the cache and names
            // untouched.
            engine?.takeIf { !engineCache.containsValue(it) }?.release()
            engine = null
        } catch (e: Exception) {
            RenderRegistry.helper.tag("SenseTimeEffectHelper")
            RenderRegistry.helper.error("释放资源失败: ${e.message}")
            return
        }

        try {
            for (cachedEngine in engineCache.values) {
                // Each cached release has its own try so one failure does not stop the rest.
                try {
                    cachedEngine.release()
                    RenderRegistry.helper.tag("SenseTimeEffectHelper")
                    RenderRegistry.helper.debug("Released cached filter engine")
                } catch (e: Exception) {
                    RenderRegistry.helper.tag("SenseTimeEffectHelper")
                    RenderRegistry.helper.error("Failed to release cached engine: ${e.message}")
                }
            }
            val cachedCount = engineCache.size
            engineCache.clear()

            filterName = null
            sdkType = null
            RenderRegistry.helper.tag("SenseTimeEffectHelper")
            RenderRegistry.helper.debug("SenseTimeEffectHelper资源释放完成，已清理 $cachedCount 个缓存引擎")
        } catch (e: Exception) {
            RenderRegistry.helper.tag("SenseTimeEffectHelper")
            RenderRegistry.helper.error("释放资源失败: ${e.message}")
        }
    }
}
