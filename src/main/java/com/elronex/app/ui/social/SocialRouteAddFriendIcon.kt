/*
 * Holds an accent color and, through a composable invoke operator, lets an instance be called like
 * a composable function that draws the add-friend icon in that tint.
 */
package com.elronex.app.ui.social

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elronex.app.R

internal class SocialRouteAddFriendIcon(
    private val accentBlue: Color
) {
    @Composable
    operator fun invoke() {
        // The 28 dp size is fixed. The content description comes from a string resource, so the
        // accessibility label follows the app's localized strings.
        Icon(
            imageVector = Icons.Filled.AddCircle,
            contentDescription = stringResource(R.string.social_add_friend),
            modifier = Modifier.size(28.dp),
            tint = accentBlue
        )
    }
}
