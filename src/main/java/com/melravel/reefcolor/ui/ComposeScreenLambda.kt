/*
 * Renders one of two Compose screens from a single callable object. Kind 0 is a settings group
 * with a watermark row, an optional location-recording row and shutter-sound rows. Kind 1 is a
 * feedback form with a type picker, two text fields, a contact row, a note and a submit button.
 * Each constructor sets kind and packs its arguments into the same untyped fields, and invoke
 * casts them back according to kind. The MutableState fields are read while composing, so writes
 * to them from rows or buttons recompose the parts that read them.
 */
package com.melravel.reefcolor.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melravel.reefcolor.model.request.FeedbackRequest
import com.melravel.reefcolor.ui.feedback.FeedbackType
import com.melravel.reefcolor.ui.feedback.FlowRowContent
import com.melravel.reefcolor.ui.feedback.SubmitButtonContent
import com.melravel.reefcolor.ui.feedback.TextFieldContent
import com.melravel.reefcolor.ui.feedback.FeedbackTypeButton
import com.melravel.reefcolor.ui.feedback.SubmitFeedbackAction
import app.camera2.CameraSettings as SettingsController
import theme.ReefColors
import theme.ReefColors as ReefPalette

class ComposeScreenLambda {
    // 0: settings group card content, 1: feedback screen content
    private val kind: Int
    /**
     * Holds the Context in kind 0 and the String passed as colors in kind 1; invoke casts it back
     * to match the kind.
     */
    private val colors: Any
    /**
     * Holds the settings click callback taking a SettingItem in kind 0, and the submit callback
     * taking a FeedbackRequest in kind 1.
     */
    private val selectedItem: Any
    /**
     * In kind 0 this is showSwitch and decides whether the location-recording row and its divider
     * appear. In kind 1 it disables the submit button and selects the spinner content.
     */
    private val isSubmitting: Boolean
    /**
     * Holds the switch-change callback in kind 0, and a String handed on to SubmitFeedbackAction
     * in kind 1.
     */
    private val extraInfo: Any
    /**
     * Holds the SettingsController in kind 0, and another String for SubmitFeedbackAction in kind
     * 1.
     */
    private val items: Any
    /**
     * Holds switchState, the location row's checked flag, in kind 0. In kind 1 it holds the
     * selected FeedbackType, which no type button shows as selected while it is null.
     */
    private val details: MutableState<*>
    /**
     * Holds expandState, whether shutter sound is on, in kind 0, and the first text field's text
     * in kind 1.
     */
    private val contactInfo: MutableState<*>
    /**
     * Holds countState, the value shown by the sound-type row, in kind 0, and the second text
     * field's text in kind 1.
     */
    private val startDate: MutableState<*>
    /**
     * Holds extraState in kind 0, and the copy callback given to FlowRowContent in kind 1.
     */
    private val endDate: Any

    /**
     * Builds the settings-group variant, mapping the arguments onto the shared fields in the order
     * assigned below.
     */
    constructor(
        context: Context,
        onSettingClick: (SettingItem) -> Unit,
        showSwitch: Boolean,
        onSwitchChange: (SettingsController, Boolean) -> Unit,
        settings: SettingsController,
        @Suppress("UNUSED_PARAMETER") onItemClick: (SettingItem) -> Unit,
        switchState: MutableState<Boolean>,
        expandState: MutableState<Boolean>,
        countState: MutableState<Int>,
        extraState: MutableState<*>
    ) {
        kind = 0
        colors = context
        selectedItem = onSettingClick
        isSubmitting = showSwitch
        extraInfo = onSwitchChange
        items = settings
        details = switchState
        contactInfo = expandState
        startDate = countState
        endDate = extraState
    }

    /**
     * Builds the feedback-screen variant. invoke only casts the three String arguments and
     * forwards them unchanged to SubmitFeedbackAction on every submit press.
     */
    constructor(
        isSubmitting: Boolean,
        colors: String,
        extraInfo: String,
        items: String,
        selectedItem: (FeedbackRequest) -> Unit,
        details: MutableState<FeedbackType?>,
        contactInfo: MutableState<String>,
        startDate: MutableState<String>,
        endDate: () -> Unit
    ) {
        kind = 1
        this.isSubmitting = isSubmitting
        this.colors = colors
        this.extraInfo = extraInfo
        this.items = items
        this.selectedItem = selectedItem
        this.details = details
        this.contactInfo = contactInfo
        this.startDate = startDate
        this.endDate = endDate
    }

    /**
     * The opt-in is required because the feedback branch uses FlowRow, which is marked as an
     * experimental layout API.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(receiver: Any) {
        when (kind) {
            0 -> {
                val context = colors as Context
                val onSettingClick = selectedItem as (SettingItem) -> Unit
                // MineContentLambda: (turning on, then-callback) asks for the location permission
                // when it is needed and answers whether the change may go ahead.
                val onSwitchChange = extraInfo as (Boolean, (Any?) -> Unit) -> Unit
                val settings = items as SettingsController
                val switchState = details as MutableState<Boolean>
                val expandState = contactInfo as MutableState<Boolean>
                val countState = startDate as MutableState<Int>

                // The watermark row always comes first, and clicking it passes this same item
                // object to onSettingClick.
                val watermarkItem = SettingItem(
                    type = SettingItemType.WATERMARK,
                    title = context.getString(2131952368),
                    iconRes = 2131755213
                )
                SettingItemRow(watermarkItem, { onSettingClick(watermarkItem) })
                Divider(modifier = Modifier.padding(horizontal = 16.dp), color = ReefPalette.divider)

                // With showSwitch false, the group goes straight from the watermark divider to the
                // shutter sound row.
                if (isSubmitting) {
                    // The row and the stored setting (SettingChangeHandler 2) follow the switch
                    // once onSwitchChange allows it; a refused permission leaves both off.
                    LocationRecordingRow(switchState.value) { checked ->
                        onSwitchChange(checked) { allowed -> if (allowed == true) SettingChangeHandler(settings, switchState, 2)(checked) }
                    }
                    Divider(modifier = Modifier.padding(horizontal = 16.dp), color = ReefPalette.divider)
                }

                // SettingChangeHandler 1 shows the switch and keeps it as shutter_sound_enabled.
                ShutterSoundRow(expandState.value, SettingChangeHandler(expandState, 1) as (Boolean) -> Unit)

                // The sound-type row and its divider appear only while expandState is true.
                // Turning shutter sound off changes that state, and the recomposition removes
                // both.
                if (expandState.value) {
                    Divider(modifier = Modifier.padding(horizontal = 16.dp), color = ReefPalette.divider)
                    // The row displays countState.value. Each click builds a new
                    // DeviceActionFunction from the context and 4 and runs it.
                    ShutterSoundTypeRow(
                        onClick = { DeviceActionFunction(context, 4).invoke() },
                        type = countState.value
                    )
                }
            }

            else -> {
                // Kind 1 places its column inside these padding values.
                val paddingValues = receiver as PaddingValues
                val selectedItem = this.selectedItem as (FeedbackRequest) -> Unit
                val details = this.details as MutableState<FeedbackType?>
                val contactInfo = this.contactInfo as MutableState<String>
                val startDate = this.startDate as MutableState<String>
                val endDate = this.endDate as () -> Unit
                val colors = this.colors as String
                val extraInfo = this.extraInfo as String
                val items = this.items as String
                // rememberScrollState keeps the scroll offset across recompositions of this
                // branch.
                val scrollState = rememberScrollState()
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                        .verticalScroll(scrollState),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The heading above the three feedback type buttons.
                    Text(
                        text = LocalContext.current.getString(2131951856),
                        modifier = Modifier.padding(start = 16.dp, top = 24.dp, bottom = 12.dp),
                        fontSize = 18.sp,
                        color = ReefPalette.title
                    )

                    // Each type button gets weight 1f, so the three split the row width equally
                    // after the 12dp gaps. Selection is exclusive because all three compare
                    // against, and write to, the single details state.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        FeedbackTypeButton(
                            text = LocalContext.current.getString(2131951863),
                            selected = details.value == FeedbackType.IMPROVE,
                            onClick = { details.value = FeedbackType.IMPROVE },
                            modifier = Modifier.weight(1f)
                        )
                        FeedbackTypeButton(
                            text = LocalContext.current.getString(2131951862),
                            selected = details.value == FeedbackType.BUG,
                            onClick = { details.value = FeedbackType.BUG },
                            modifier = Modifier.weight(1f)
                        )
                        FeedbackTypeButton(
                            text = LocalContext.current.getString(2131951864),
                            selected = details.value == FeedbackType.OTHER,
                            onClick = { details.value = FeedbackType.OTHER },
                            modifier = Modifier.weight(1f)
                        )
                    }

                    // The first card pads all sides and the second pads only horizontally, so the
                    // first card's 16dp bottom padding is the only gap between them.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        shape = RoundedCornerShape(12.dp),
                        backgroundColor = ReefColors.surface,
                        elevation = 0.dp
                    ) {
                        // The feedback content (TextFieldContent 0: tall, with its placeholder).
                        TextFieldContent(contactInfo, 0)
                    }
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        shape = RoundedCornerShape(12.dp),
                        backgroundColor = ReefColors.surface,
                        elevation = 0.dp
                    ) {
                        // The contact (TextFieldContent 1: one line high, with its placeholder).
                        TextFieldContent(startDate, 1)
                    }

                    FlowRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 24.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The customer e-mail with its copy button, which runs the stored endDate
                        // callback.
                        FlowRowContent(endDate)
                    }

                    // A centered explanatory note between the contact row and the submit button.
                    Text(
                        text = LocalContext.current.getString(2131951855),
                        fontSize = 14.sp,
                        color = ReefPalette.title,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 32.dp, vertical = 24.dp)
                    )

                    Spacer(modifier = Modifier.weight(1f))

                    // Each press builds a fresh SubmitFeedbackAction and runs it. It receives the
                    // MutableStates themselves rather than their current values, so it can read or
                    // change them. isSubmitting is fixed for the life of an instance, so the
                    // enabled state and spinner change only when a new instance is built with a
                    // different flag. While disabled, the button uses a grey background.
                    Button(
                        onClick = {
                            SubmitFeedbackAction(
                                colors,
                                extraInfo,
                                items,
                                selectedItem,
                                contactInfo,
                                startDate,
                                details
                            ).invoke()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 32.dp, vertical = 32.dp)
                            .height(48.dp),
                        enabled = !isSubmitting,
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = ReefColors.primary,
                            contentColor = ReefColors.secondary,
                            disabledBackgroundColor = Color(0xFF666666)
                        )
                    ) {
                        // A spinner while submitting, else the submit label.
                        SubmitButtonContent(isSubmitting)
                    }
                }
            }
        }
    }
}
