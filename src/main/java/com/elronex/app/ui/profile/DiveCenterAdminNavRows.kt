/*
 * Renders a dive-center admin menu as six tappable navigation rows, with faint dividers between
 * them. The instance is built from the navigation controller, the dive center, the session view
 * model and two colors, then called like a composable through its invoke operator. Four rows
 * navigate to fixed route strings. One row opens the public page for this dive center's id. The
 * last row turns off the diver-shell preference before going to home.
 */
package com.elronex.app.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.EventNote
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController

import com.elronex.app.R
import com.elronex.app.data.remote.dto.DiveCenterItemDto
import com.elronex.app.ui.main.SessionViewModel
import com.elronex.app.ui.navigation.InnerRoutes

internal class DiveCenterAdminNavRows(
    private val innerNav: NavController,
    private val diveCenter: DiveCenterItemDto,
    private val sessionVm: SessionViewModel,
    private val onPage: Color,
    private val muted: Color,
) {
    /**
     * Must run inside a composition, because stringResource and remember only work there.
     */
    @Composable
    operator fun invoke() {
        // Each click lambda is wrapped in remember, keyed on the controller, so recomposition
        // reuses one lambda instance until innerNav changes.
        IosNavRow(
            icon = Icons.Default.CalendarMonth,
            title = stringResource(R.string.admin_booking_calendar_title),
            onPage = onPage,
            muted = muted,
            onClick = remember(innerNav) { { innerNav.navigate("admin_booking_calendar") } },
        )
        // Dividers use the theme outline color at 18% opacity, so they stay faint against the row
        // colors.
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f))
        IosNavRow(
            icon = Icons.AutoMirrored.Filled.EventNote,
            title = stringResource(R.string.admin_bookings_title),
            onPage = onPage,
            muted = muted,
            onClick = remember(innerNav) { { innerNav.navigate("admin_booking_management") } },
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f))
        IosNavRow(
            icon = Icons.Default.Inventory2,
            title = stringResource(R.string.inventory_title),
            onPage = onPage,
            muted = muted,
            onClick = remember(innerNav) { { innerNav.navigate("inventory") } },
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f))
        IosNavRow(
            icon = Icons.Default.Build,
            title = stringResource(R.string.admin_gear_title),
            onPage = onPage,
            muted = muted,
            onClick = remember(innerNav) { { innerNav.navigate("admin_gear_management") } },
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f))
        // diveCenter is part of the remember key, so a different center rebuilds the lambda with
        // its own id instead of keeping the old one.
        IosNavRow(
            icon = Icons.Default.Visibility,
            title = stringResource(R.string.dive_center_public_open_profile),
            onPage = onPage,
            muted = muted,
            onClick = remember(innerNav, diveCenter) { { innerNav.navigate(InnerRoutes.diveCenterPublic(diveCenter.id)) } },
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f))
        IosNavRow(
            icon = Icons.Default.Dashboard,
            title = stringResource(R.string.dive_center_admin_open_dashboard),
            onPage = onPage,
            muted = muted,
            onClick = remember(sessionVm, innerNav) {
                {
                    // The preference is set to false before navigating, so whatever reads it after
                    // reaching home already sees the new value.
                    sessionVm.setPreferDiverShell(false)
                    // launchSingleTop stops a second home entry from being pushed when home is
                    // already at the top of the back stack.
                    innerNav.navigate("home") { launchSingleTop = true }
                }
            },
        )
    }
}
