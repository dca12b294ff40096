/*
 * Lays out the contact row: a label, the customer e-mail from resources and a bordered copy button
 * that calls onClick. As a FlowRowScope extension, the items wrap onto a new line when the width
 * runs out, and each one is centred vertically in its line.
 */
package com.melravel.reefcolor.ui.feedback

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melravel.reefcolor.R
import theme.AccentColor
import theme.BorderColor
import theme.TextPrimary
import theme.TextSecondary

/**
 * 联系客服区域组件
 * Customer service contact section
 */
@Composable
fun FlowRowScope.FlowRowContent(onClick: () -> Unit) {
    Text(
        text = LocalContext.current.getString(R.string.contact_us),
        modifier = Modifier.align(Alignment.CenterVertically),
        color = TextPrimary,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium
    )
    // A fixed 16dp gap between the label and the e-mail, while the e-mail's 8dp end padding keeps
    // it apart from the button.
    Spacer(modifier = Modifier.width(16.dp))
    Text(
        text = LocalContext.current.getString(R.string.customer_email),
        modifier = Modifier
            .padding(end = 8.dp)
            .align(Alignment.CenterVertically),
        color = AccentColor,
        fontSize = 14.sp
    )

    // clickable comes first, so the whole bordered box, padding included, is the tap target, and
    // border before padding puts the 10dp by 6dp padding inside the outline.
    Text(
        text = LocalContext.current.getString(R.string.copy),
        modifier = Modifier
            .align(Alignment.CenterVertically)
            .clickable { onClick() }
            .border(1.dp, BorderColor, RoundedCornerShape(4.dp))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        color = TextSecondary,
        fontSize = 14.sp
    )
}
