/*
 * Shows the admin services tab inside a Box: a centered spinner on a first load with no services,
 * otherwise a scrolling list. It reads the loading, services and error holders, and hands the
 * filter, editor, draft and delete holders down to child composables that can change them. The
 * caller creates and owns every holder.
 */
package com.elronex.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elronex.app.data.remote.dto.CenterServiceDto

/**
 * The constructor keeps State holders rather than plain values, so reading them inside Content
 * makes the composable recompose whenever the caller updates them.
 */
internal class CenterServicesTabContent(
    private val loading: State<Boolean>,
    private val services: State<List<CenterServiceDto>>,
    private val includeInactive: MutableState<Boolean>,
    private val error: State<String?>,
    private val editorError: MutableState<String?>,
    private val editorDraft: MutableState<ServiceEditorDraft?>,
    private val pendingDelete: MutableState<CenterServiceDto?>,
) {

    @Composable
    fun BoxScope.Content() {
        // Both values are read once so the branch choice and the list contents come from the same
        // snapshot.
        val isLoading = loading.value
        val list = services.value
        when {
            // First load with nothing to show yet: centered spinner only
            isLoading && list.isEmpty() -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator()
                }
            }

            else -> {
                // A reload with items already present lands here, so the old list stays visible;
                // for example, loading true with 5 services shows the 5 cards and no spinner.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    contentPadding = PaddingValues(bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item {
                        ServiceFilterRow(includeInactive)
                    }

                    if (!error.value.isNullOrBlank()) {
                        item {
                            ErrorBanner(error.value.orEmpty())
                        }
                    }

                    // This item is added on every pass of the list branch, whatever the error or
                    // list state.
                    item {
                        CenterServicesTabPlaceholder()
                    }

                    // The empty state needs all three conditions, so an error or a load in
                    // progress hides it even when the list is empty.
                    if (list.isEmpty() && error.value == null && !isLoading) {
                        item {
                            EmptyServicesState(editorError, editorDraft)
                        }
                    }

                    // Compose requires each key in a lazy list to be unique, so two services
                    // sharing an id would throw.
                    items(list, key = { it.id }) { svc ->
                        ServiceGroupedCard {
                            ServiceGroupedCardContent(
                                svc = svc,
                                editorError = editorError,
                                editorDraft = editorDraft,
                                pendingDelete = pendingDelete,
                            )
                        }
                    }
                }
            }
        }
    }
}
