/*
 * Single-line search field bound to a caller-owned MutableState<String>.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

/** Free-text filter field for the bookings list. */
internal class QueryField(
    private val query: MutableState<String>,
) {
    @Composable
    fun Content() {
        // Each edit is written to the shared state and read back as the value, so the caller sees
        // typing at once and can also change the text.
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.admin_bookings_search_label)) },
            singleLine = true,
        )
    }
}
