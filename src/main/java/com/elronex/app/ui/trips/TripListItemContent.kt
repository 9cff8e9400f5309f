/*
 * Draws the trip card for one list row and attaches a remembered tap action that opens that trip.
 */
package com.elronex.app.ui.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.elronex.app.data.remote.dto.TripListItemDto

private class TripListItemContent(
    private val items: List<Any>,
    private val innerNav: NavController,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val dto = items[index] as TripListItemDto
        // Keyed on innerNav and dto, so the same action object is reused across recompositions
        // until either changes.
        val onClick = remember(innerNav, dto) { TripOpenAction(innerNav, dto) }
        TripListCard(dto, onClick = onClick)
    }
}
