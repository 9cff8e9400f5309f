/*
 * Shows four booking figures passed in at construction as one small summary line built from a
 * string resource.
 */
package com.elronex.app.ui.admin

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

/** One-line KPI summary (totals + revenue) rendered under the status filter. */
internal class KpiLine(
    private val total: Int,
    private val pending: Int,
    private val confirmed: Int,
    private val revenue: Double,
) {
    @Composable
    fun Content() {
        // The arguments fill the format string in order: total, pending, confirmed, then revenue
        // already turned into text by formatCurrency.
        Text(
            stringResource(
                R.string.admin_bookings_kpi_line,
                total,
                pending,
                confirmed,
                formatCurrency(revenue),
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
