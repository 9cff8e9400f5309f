/*
 * Draws the header at the top of the admin gear list: a subtitle, a search field, a one-line count
 * summary and a row of status filter chips. Input goes out only through the two MutableState
 * holders: typing rewrites searchQuery and tapping a chip rewrites statusFilter. The visible list
 * and the four counts arrive already computed, so the caller must derive them from those same
 * states for the header to stay consistent with the list.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elronex.app.R
import com.elronex.app.data.remote.dto.AdminGearItemLocal

/** Header item of the gear list: search field, KPI line and status filter chips. */
internal class AdminGearFilterItem(
    private val visible: List<AdminGearItemLocal>,
    private val kpiAvailable: Int,
    private val kpiIssued: Int,
    private val kpiMaintenance: Int,
    private val kpiScrapped: Int,
    private val searchQuery: MutableState<String>,
    private val statusFilter: MutableState<String>,
    private val searchLabel: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Text(
            text = stringResource(R.string.admin_gear_local_only_subtitle),
            modifier = Modifier.padding(bottom = 10.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // Each keystroke is written straight into searchQuery with no trimming or delay, so the
        // state holds exactly what was typed, including an empty string.
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = searchLabel,
            singleLine = true,
        )
        Spacer(Modifier.height(8.dp))
        // The five format arguments go in a fixed order: visible.size first, then available,
        // issued, maintenance and scrapped. The string resource's placeholders must follow that
        // order; with 12 visible items and counts 5, 4, 2, 1, those five numbers fill the
        // placeholders in that order.
        Text(
            text = stringResource(
                R.string.admin_gear_kpi_line,
                visible.size,
                kpiAvailable,
                kpiIssued,
                kpiMaintenance,
                kpiScrapped
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.admin_gear_filter_status),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        Spacer(Modifier.height(8.dp))
        // The horizontal scroll keeps all five chips on one line on narrow screens instead of
        // squeezing or wrapping them.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // These keys are the exact values written into statusFilter. AdminGearStatusChipLabel
            // has a branch for each one, and a key added here without a matching branch there
            // would show the scrapped label.
            for (opt in listOf("all", "available", "issued", "maintenance", "scrapped")) {
                // Selection is worked out by equality with statusFilter, so one chip looks
                // selected when the state holds one of these keys and none does otherwise.
                FilterChip(
                    selected = statusFilter.value == opt,
                    onClick = { statusFilter.value = opt },
                    label = { AdminGearStatusChipLabel(opt)() },
                )
            }
        }
    }
}
