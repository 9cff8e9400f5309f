/*
 * Renders the booking at a given index as an InstructorBookingRow, in the form of a lazy-list item
 * content lambda.
 */
package com.elronex.app.ui.partner

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elronex.app.data.remote.dto.AdminBookingLocal

internal class InstructorScheduleRowContent(private val items: List<AdminBookingLocal>) :
    @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items.
        InstructorBookingRow(items[index])
    }
}
