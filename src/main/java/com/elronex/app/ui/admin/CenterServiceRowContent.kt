/*
 * Renders one center service as a tappable row and turns taps into writes on caller-held state.
 * invoke reads only the service and writes the three MutableState holders. Tapping the row body
 * clears editorError and fills editorDraft from the service. The trash button sets pendingDelete
 * to the same service, and nothing is saved or deleted here.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.elronex.app.R
import com.elronex.app.data.remote.dto.CenterServiceDto

import java.util.Locale

internal class CenterServiceRowContent(
    private val service: CenterServiceDto,
    private val editorError: MutableState<String?>,
    private val editorDraft: MutableState<ServiceEditorDraft?>,
    private val pendingDelete: MutableState<CenterServiceDto?>,
) {
    /**
     * Composable entry point: calling the instance draws the row, so it must run inside a
     * composition.
     */
    @Composable
    operator fun invoke() {
        Row(
            modifier =
                Modifier.fillMaxWidth().clickable {
                    // The earlier error is cleared before the new draft is set, so the draft for
                    // this service starts without a leftover message.
                    editorError.value = null
                    editorDraft.value = ServiceEditorDraft.fromService(service)
                },
            verticalAlignment = Alignment.Top,
        ) {
            // The weighted column takes the width left after the delete button is measured, so
            // long names or descriptions wrap instead of pushing the button off.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        service.name,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Label text and color both follow isActive: primary for active, the muted
                    // onSurfaceVariant for inactive.
                    Text(
                        if (service.isActive) {
                            stringResource(R.string.admin_service_status_active)
                        } else {
                            stringResource(R.string.admin_service_status_inactive)
                        },
                        style = MaterialTheme.typography.labelSmall,
                        color =
                            if (service.isActive) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            },
                    )
                }
                // Null or blank types are skipped, and underscores become spaces, so "home_visit"
                // shows as "home visit".
                service.type?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        it.replace('_', ' '),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                service.description?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        it,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // With a price, amount 12.5, currency EUR and duration 30 give "12.50 EUR · 30
                // min", and Locale.US keeps the dot separator on any device. The let block yields
                // Unit when a price exists, so the elvis branch runs only for a null price and
                // then shows "— · 30 min".
                service.price?.let { money ->
                    Text(
                        String.format(
                            Locale.US,
                            "%.2f %s · %d min",
                            money.amount,
                            money.currency,
                            service.duration,
                        ),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } ?: Text(
                    String.format(Locale.US, "— · %d min", service.duration),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Only records the service in pendingDelete, and this class performs no deletion.
            IconButton(
                onClick = { pendingDelete.value = service },
            ) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.common_delete))
            }
        }
    }
}
