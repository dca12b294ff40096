/*
 * Shows the signed-in user's profile and offers logout and account deletion. The activity sets
 * Compose content, asks the view model to fetch the profile, and closes itself when the view model
 * reports no logged-in session, checked from onBeforeSetup and each onResume. UserInfoScreen
 * observes displayUserName to fill a single info row. Its logout and delete controls call back
 * into the hosting activity through the local context, and InfoItem lays out one label/value row.
 */
package com.melravel.reefcolor.ui.account

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.logging.RenderRegistry
import com.melravel.reefcolor.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class UserInfoActivity : Hilt_UserInfoActivity() {

    @JvmField
    val viewModel = viewModels<AccountViewModel>()
    /**
     * Delegates to the viewModel Lazy, so both names share one instance; unlike the other account
     * screens this field is public.
     */
    val vm: AccountViewModel by viewModel

    override fun onBeforeSetup() {
        finishIfLoggedOut("EventCenter")
    }

    /**
     * trigger only labels the log line; a logged-in session leaves the activity open.
     */
    private fun finishIfLoggedOut(trigger: String) {
        if (!vm.isLoggedIn()) {
            RenderRegistry.log("AccountFlowDebug: UserInfoActivity -> [$trigger] verified LOGGED OUT, finishing...")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent { UserInfoContentLambda(this, 0)(currentComposer, 0) }

        // Runs on every onCreate, recreation included; the result reaches the screen through
        // displayUserName rather than a return value.
        vm.fetchProfile()
    }

    override fun onResume() {
        super.onResume()
        // A session that ended while this screen was in the background closes it when the user
        // comes back.
        finishIfLoggedOut("onResume")
    }

    /** Asks for confirmation, then logs out. */
    fun doLogout() = UserInfoActions(this, 1).invoke()

    /**
     * Uses the same action helper as doLogout, with selector 2 instead of 1; only the delete link
     * calls it.
     */
    fun deleteAccount() = UserInfoActions(this, 2).invoke()
}

/**
 * Spreads one row across the full width: the label sits at the start in surfaceColor and the value
 * sits at the end in white with medium weight, both at 15sp.
 */
@Composable
fun InfoItem(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = AccountTheme.surfaceColor,
            fontSize = 15.sp
        )
        Text(
            text = value,
            color = AccountTheme.whiteColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Composable
fun UserInfoScreen(viewModel: AccountViewModel, onBackClick: () -> Unit) {
    // Null until the LiveData emits, which the info row shows as an empty string.
    val name by viewModel.displayUserName.observeAsState()
    // Null when the composable is hosted by any other context, and then the logout and delete
    // clicks do nothing.
    val context = LocalContext.current as? UserInfoActivity

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AccountTheme.primaryColor)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A Box overlays the back button, aligned to the start, and the title, aligned to the
        // center, so the title stays centered whatever the button's width.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            IconButton(
                onClick = onBackClick,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 12.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = null,
                    tint = AccountTheme.whiteColor,
                    modifier = Modifier.size(24.dp)
                )
            }

            Text(
                text = stringResource(id = R.string.title_user_info),
                modifier = Modifier.align(Alignment.Center),
                color = AccountTheme.whiteColor,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.height(16.dp))

        // Info Card
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            shape = RoundedCornerShape(12.dp),
            backgroundColor = AccountTheme.secondaryColor,
            elevation = 0.dp
        ) {
            Column(modifier = Modifier.padding(vertical = 8.dp)) {
                InfoItem(label = stringResource(id = R.string.prompt_user_name), value = name ?: "")
            }
        }

        // The weighted spacer takes all leftover height, pushing the logout button and delete link
        // to the bottom of the column.
        Spacer(modifier = Modifier.weight(1f))

        // Logout Button
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .height(54.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(AccountTheme.secondaryColor)
                .clickable {
                    // A safe call, so the click is ignored when the host is not a
                    // UserInfoActivity.
                    context?.doLogout()
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(id = R.string.item_log_out),
                color = AccountTheme.surfaceColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.height(24.dp))

        // Delete Account Link
        Text(
            text = stringResource(id = R.string.btn_delete_account),
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(bottom = 40.dp)
                .clickable {
                    // As with logout, this goes through the activity, so deletion runs only inside
                    // a UserInfoActivity.
                    context?.deleteAccount()
                },
            color = AccountTheme.warningColor,
            fontSize = 13.sp
        )
    }
}
