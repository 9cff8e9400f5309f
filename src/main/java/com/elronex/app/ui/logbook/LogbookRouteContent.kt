/*
 * Renders the logbook as one scrolling list built from a UI state snapshot and a fixed list of
 * dive logs to show. Each recomposition reads state.value afresh, so the banner and header follow
 * state changes, while displayed is fixed when the instance is built. Tapping a card writes that
 * log into selectedLog, the only state this code changes.
 */
package com.elronex.app.ui.logbook

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.elronex.app.data.remote.dto.DiveLogDto
import com.elronex.app.ui.theme.IosDesign

/**
 * Pull-to-refresh body of [LogbookRoute]: an optional error banner, the summary header
 * and one card per displayed dive log.
 */
internal class LogbookRouteContent(
    private val state: State<LogbookUiState>,
    private val displayed: List<DiveLogDto>,
    private val selectedLog: MutableState<DiveLogDto?>,
) {

    @Composable
    operator fun invoke(
        pullToRefreshBox: BoxScope,
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(IosDesign.screenPadding),
            verticalArrangement = Arrangement.spacedBy(IosDesign.sectionSpacing),
        ) {
            // The banner item exists only while error is non-null, so the list gains or loses one
            // leading item as errors appear or clear.
            if (state.value.error != null) {
                item {
                    ErrorBanner(
                        message = state.value.error!!,
                        errorStatus = state.value.errorStatus,
                    )
                }
            }
            item {
                LogbookHeader(
                    summary = state.value.summary,
                    totalLogs = state.value.totalLogs,
                    isOffline = state.value.isOffline,
                    offlineAgeLabel = state.value.offlineAgeLabel,
                )
            }
            // Keys come from each log's id, so ids must be unique within displayed; LazyColumn
            // rejects duplicate keys.
            items(
                count = displayed.size,
                key = { displayed[it].id },
                contentType = { null },
            ) { index ->
                val log = displayed[index]
                // A click stores the whole log in selectedLog, replacing any earlier selection.
                DiveLogCard(
                    log = log,
                    onClick = { selectedLog.value = log },
                )
            }
        }
    }
}
