package com.elronex.app.ui.admin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

/** Label content for a [BookingStatusFilterRow] chip, resolved at composition time. */
internal class BookingStatusChipLabel(private val key: String) {
    @Composable
    fun Content() {
        // Any key not matched here falls to the cancelled label, so keys must match those listed
        // in BookingStatusFilterRow exactly.
        val label = when (key) {
            "all" -> stringResource(R.string.admin_bookings_status_all)
            "pending" -> stringResource(R.string.admin_bookings_status_pending)
            "confirmed" -> stringResource(R.string.admin_bookings_status_confirmed)
            "completed" -> stringResource(R.string.admin_bookings_status_completed)
            else -> stringResource(R.string.admin_bookings_status_cancelled)
        }
        Text(label)
    }
}
