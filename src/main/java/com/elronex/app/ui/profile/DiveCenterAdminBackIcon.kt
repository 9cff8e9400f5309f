/*
 * Draws the top bar's back button, which pops the inner navigation stack when tapped. The chevron
 * image is drawn at a smaller scale but keeps a full-size touch area by enlarging its layout box
 * by the inverse of that scale.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.ui.theme.iosAccentLinkColor

@Composable
internal fun DiveCenterAdminBackIcon(innerNav: NavController) {
    // popBackStack acts on the inner NavController passed in, so it leaves only this nested
    // graph's current destination.
    IconButton(onClick = { innerNav.popBackStack() }) {
        // Scale is read once so the size division and the graphicsLayer factor use the same value
        // and cancel out visually.
        val scale = BackChevronSizes.CHEVRON_BACK_SCALE
        // With a hypothetical scale of 0.8 and hit size 24, the box is laid out at 30dp.
        // graphicsLayer scales only the drawing, so it appears at about 24dp while layout still
        // reserves 30dp.
        Image(
            painter = androidx.compose.ui.res.painterResource(R.drawable.settings_btn_back),
            contentDescription = stringResource(R.string.common_back),
            modifier = Modifier
                .size(BackChevronSizes.ICON_HIT_SIZE.dp * (1f / scale))
                .padding(start = BackChevronSizes.CHEVRON_BACK_START_PAD.dp)
                .graphicsLayer { scaleX = scale; scaleY = scale },
            colorFilter = ColorFilter.tint(iosAccentLinkColor())
        )
    }
}
