/*
 * Puts three callbacks behind one two-argument function, chosen by kind: a permission result
 * handler for the main screen, and two composable bodies drawn from the stored fields. The first
 * constructor always sets kind 1, the profile header. The second takes kind from the caller, where
 * 0 is the permission handler and any other value is the top bar. The fields payload, context and
 * enabled mean different things for each kind, so each branch casts them to the types it needs,
 * and a wrong pairing throws at the cast.
 */
package com.melravel.reefcolor

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.isVisible
import util.Permissions
import theme.ReefColors as ColorDefaults
import com.melravel.reefcolor.ui.account.TopBar

class ComposeLambda : (Any?, Any?) -> Any? {
    /**
     * Selects the branch in invoke, and so which casts the other fields must satisfy.
     */
    val kind: Int
    /**
     * For kind 0 it is passed into PreviewStateCallback. For kind 1 it picks between payload text
     * and the disconnected message. Otherwise it decides whether TopBar shows the back button.
     */
    val enabled: Boolean
    /**
     * A MainActivity for kind 0, and the text String for the composable kinds.
     */
    val payload: Any?
    val context: Any?

    private val profileHeader: @Composable () -> Unit = {
        androidx.compose.foundation.layout.Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            androidx.compose.foundation.layout.Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .size(54.dp)
                    .clip(CircleShape)
            ) {
                androidx.compose.foundation.Image(
                    painter = androidx.compose.ui.res.painterResource(id = R.drawable.live),
                    contentDescription = null,
                    modifier = Modifier.size(54.dp)
                )
            }
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(16.dp))
            androidx.compose.foundation.layout.Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f)
            ) {
                // With enabled, payload is shown as is. Otherwise two string resources are joined
                // as "<disconnected> / <tap retry>", which needs context to be a Context.
                val text = if (enabled) {
                    payload as String
                } else {
                    val c = context as Context
                    c.getString(R.string.camera_status_disconnected) + " / " + c.getString(
                        R.string.camera_tap_retry
                    )
                }
                Text(
                    text = text,
                    fontSize = 24.sp,
                    color = ColorDefaults.primaryText
                )
            }
        }
    }

    /**
     * payload must be a String and context a no-argument function, used as the back action.
     */
    private val reefPageTopBar: @Composable () -> Unit = {
        @Suppress("UNCHECKED_CAST")
        TopBar(
            title = payload as String,
            onBackClick = context as () -> Unit,
            showBack = enabled
        )
    }

    /**
     * Builds the profile-header variant. context is only read for string lookups when enabled is
     * false.
     */
    constructor(context: Context, payload: String, enabled: Boolean) {
        kind = 1
        this.enabled = enabled
        this.payload = payload
        this.context = context
    }

    /**
     * Used for kind 0 and the top bar. Since context must be a function type, the
     * MainActivityDispatcher cast in invoke for kind 0 also has to be one.
     */
    constructor(payload: Any?, context: Function<*>, enabled: Boolean, kind: Int) {
        this.kind = kind
        this.payload = payload
        this.context = context
        this.enabled = enabled
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val enabled = enabled
        val context = context
        val payload = payload
        when (kind) {
            0 -> {
                val hasPermission = p1 as Boolean
                val allGranted = p2 as Boolean
                val dispatcher = context as MainActivityDispatcher
                val mainActivity = payload as MainActivity

                // The microphone request is made only when the first flag is true, and its result
                // goes to PreviewStateCallback with the same activity, dispatcher and enabled
                // flag.
                if (hasPermission) {
                    Permissions.manager.getAppInstance().requestMicrophonePermission(
                        mainActivity,
                        PreviewStateCallback(mainActivity, dispatcher, enabled)
                    )
                } else {
                    // Without permission, the no-preview tip is shown and the dispatcher gets
                    // false for both of its values.
                    mainActivity.viewBinding.llNoPreviewTip.isVisible = true
                    dispatcher.invoke(false, false)
                }

                return Unit
            }
            1 -> {
                // A composable lambda is called with the composer and its change flags
                @Suppress("UNCHECKED_CAST")
                val content = profileHeader as (Composer, Int) -> Unit
                content(p1 as Composer, p2 as Int)
                return Unit
            }
            else -> {
                // Same call pattern as kind 1, but draws the top bar.
                @Suppress("UNCHECKED_CAST")
                val content = reefPageTopBar as (Composer, Int) -> Unit
                content(p1 as Composer, p2 as Int)
                return Unit
            }
        }
    }
}
