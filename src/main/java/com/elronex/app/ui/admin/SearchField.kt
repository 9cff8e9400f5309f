package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class SearchField(
    private val query: MutableState<String>,
) {

    @Composable
    operator fun invoke(lazyScope: LazyItemScope) {
        // Every keystroke is written straight into the shared query state, so anything reading it
        // recomposes on each change; singleLine keeps Enter from inserting newlines.
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = `ComposableSingletons$AdminShopsManagementScreenKt`.`lambda-6`,
            singleLine = true,
        )
    }
}
