package com.melravel.reefcolor.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import app.camera2.CameraSettings

/**
 * A ComposableLambda is every FunctionN at once, and Kotlin's checked cast to a function type reads
 * it as a Function2, so it is handed on as the item content by an unchecked cast.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> Any.asItemContent(): T = this as T

internal class MineLazyListContent(
    private val showExtras: Boolean,
    private val header: (Any?) -> Any?,
    private val flagState: MutableState<*>,
    private val nameState: MutableState<*>,
    private val context: Context,
    private val isEnabled: Boolean,
    private val listBuilder: (Any?, Any?) -> Any?,
    private val viewModel: CameraSettings,
    private val footer: (Any?) -> Any?,
    private val selectedState: MutableState<*>,
    private val loadingState: MutableState<*>,
    private val pageState: MutableState<*>,
    private val errorState: MutableState<*>,
) : (Any?) -> Any? {
    /**
     * Items are emitted in screen order. The extras card and the item after it appear only when
     * showExtras is true; otherwise later items sit two positions earlier.
     */
    override fun invoke(p1: Any?): Any? {
        val lazyListScope = p1 as LazyListScope
        // Each composableLambdaInstance key here matches the key its lambda passes to
        // traceEventStart. Keep each pair equal and every key unique.
        lazyListScope.item(content = composableLambdaInstance(801001196, true, ComposableItemLambda(header, flagState, 0, nameState)).asItemContent())
        lazyListScope.item(content = AppColors.lambda_1.asItemContent())
        if (showExtras) {
            lazyListScope.item(content = composableLambdaInstance(-2100026667, true, SettingsItemLambda(context, header, 0)).asItemContent())
            lazyListScope.item(content = AppColors.lambda_2.asItemContent())
        }
        // MineListItem is a composable function class, called here as the item's composable content.
        lazyListScope.item { MineListItem(context, header as (SettingItem) -> Unit, isEnabled, listBuilder as (CameraSettings, Boolean) -> Unit, viewModel, footer as (SettingItem) -> Unit, selectedState as MutableState<Boolean>, pageState as MutableState<Int>, loadingState as MutableState<Boolean>, errorState as MutableState<Int>)(this) }
        lazyListScope.item(content = AppColors.lambda_3.asItemContent())
        lazyListScope.item(content = composableLambdaInstance(-1191960273, true, SettingsItemLambda(context, header, 1)).asItemContent())
        return Unit
    }
}
