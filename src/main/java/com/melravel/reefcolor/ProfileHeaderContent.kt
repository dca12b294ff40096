/*
 * Lays out the profile card's header as one horizontal row, vertically centred, with 16 dp of
 * padding all round: a fixed avatar image, a bold white label and a right-arrow icon. The label
 * shows userName only while isLoggedIn is true; otherwise it shows the login_tip string from
 * context, so userName is ignored when signed out.
 */
package com.melravel.reefcolor

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The inside of the "Mine" profile card: the avatar, the account's display name (or the log-in
 * prompt while signed out) and an arrow to the account screens.
 */
@Composable
fun ProfileHeaderContent(context: Context, userName: String, isLoggedIn: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar always comes from the default_forehead drawable, clipped to a 48 dp circle;
        // the user's own picture is not loaded here. A null contentDescription makes accessibility
        // services skip it.
        Image(
            painter = painterResource(R.drawable.default_forehead),
            contentDescription = null,
            modifier = Modifier.size(48.dp).clip(CircleShape),
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the label all the width left after the two images and the spacer, which
        // pushes the arrow to the row's right end.
        Text(
            text = if (isLoggedIn) userName else context.getString(R.string.login_tip),
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        // The arrow is decorative, so it also has no contentDescription.
        Image(
            painter = painterResource(R.drawable.ic_arrow_right_bold),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }
}
