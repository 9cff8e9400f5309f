/*
 * Renders the instructors entry of the dive-center admin profile: a navigation row that opens this
 * center's instructors screen, followed by a small muted caption giving the instructor count. The
 * count is a MutableState owned by the caller. Because invoke reads its value during composition,
 * the caption recomposes whenever the caller updates it.
 */
package com.elronex.app.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.elronex.app.R
import com.elronex.app.data.remote.dto.DiveCenterItemDto
import com.elronex.app.ui.navigation.InnerRoutes

internal class DiveCenterInstructorsRow(
    private val onPage: androidx.compose.ui.graphics.Color,
    private val muted: androidx.compose.ui.graphics.Color,
    private val innerNav: NavController,
    private val center: DiveCenterItemDto,
    private val instructorsCount: MutableState<Int>,
) {
    @Composable
    operator fun invoke() {
        // The route is built from center.id, so the destination is tied to this particular center
        // rather than a shared screen.
        IosNavRow(
            icon = Icons.Filled.People,
            title = stringResource(R.string.dive_center_admin_manage_instructors),
            onPage = onPage,
            muted = muted,
            onClick = { innerNav.navigate(InnerRoutes.centerInstructors(center.id)) },
        )
        // A count of exactly 0 selects the empty-state text. Any other value, for example 3, is
        // passed as the format argument of the caption resource.
        Text(
            text = if (instructorsCount.value == 0) {
                stringResource(R.string.dive_center_admin_no_instructors_yet)
            } else {
                stringResource(R.string.dive_center_admin_instructors_caption, instructorsCount.value)
            },
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
            color = muted,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
