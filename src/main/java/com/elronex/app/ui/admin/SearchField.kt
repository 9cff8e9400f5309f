/*
 * A full-width, single-line search input for a lazy list item. Its text is kept in a MutableState
 * owned by the caller, so every keystroke is visible to whatever reads that state.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

internal class SearchField(
    private val query: MutableState<String>,
) {

    @Composable
    operator fun invoke(lazyScope: LazyItemScope) {
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.admin_shops_search_hint)) },
            singleLine = true,
        )
    }
}
