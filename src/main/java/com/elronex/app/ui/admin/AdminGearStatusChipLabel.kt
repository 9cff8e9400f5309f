/*
 * Turns a status filter key into a localized label and shows it as text.
 */
package com.elronex.app.ui.admin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

/** Label of a status filter chip; unknown keys fall back to "scrapped". */
internal class AdminGearStatusChipLabel(
    private val key: String,
) {
    @Composable
    operator fun invoke() {
        // Matching is exact and case-sensitive, so "Issued" or an empty key also takes the else
        // branch.
        val label = when (key) {
            "all" -> stringResource(R.string.admin_gear_status_all)
            "available" -> stringResource(R.string.admin_gear_status_available)
            "issued" -> stringResource(R.string.admin_gear_status_issued)
            "maintenance" -> stringResource(R.string.admin_gear_status_maintenance)
            else -> stringResource(R.string.admin_gear_status_scrapped)
        }
        Text(label)
    }
}
