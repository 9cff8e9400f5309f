/*
 * Renders a single-line search field inside a lazy list item, reading and writing the shared query
 * state it is given.
 */
package com.elronex.app.ui.inventory

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elronex.app.R

class SearchFieldItem(private val searchQuery: MutableState<String>) {

    internal val content: @Composable LazyItemScope.() -> Unit = @Composable {
        val state = searchQuery.value
        // Remembered so the same setter lambda survives recomposition; each keystroke writes the
        // new text back into the shared state.
        val callback = remember { { value: String -> searchQuery.value = value } }
        val modifier = Modifier.fillMaxWidth(fraction = 1f)
        OutlinedTextField(state, callback, modifier, label = { Text(stringResource(R.string.inventory_search_label)) }, singleLine = true)
    }
}
