/*
 * Renders the statistics screen from StatisticsViewModel's uiState as a pull-to-refresh container
 * around one scrolling column. The column holds an optional error card, an empty-data hint, four
 * summary cards, an average-depth line, per-month bars, per-type counts and milestone rows. State
 * flows one way: the view model's flow is collected into `state`, and the pull gesture and the
 * Retry button call back into the view model with the application context. Sections after the
 * summary cards are drawn only when their data is non-null or non-empty, while the four cards
 * always render.
 */
package com.elronex.app.ui.statistics

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.elronex.app.R
import com.elronex.app.ui.theme.IosDesign

/**
 * The opt-in is required because PullToRefreshBox is marked as experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun StatisticsRouteContent(
    modifier: Modifier = Modifier,
    viewModel: StatisticsViewModel = hiltViewModel(),
) {
    // Only `context.applicationContext` is handed to the view model callbacks, never this
    // composition's own context.
    val context = LocalContext.current
    // Collection pauses while the lifecycle is below STARTED, and each new emission recomposes the
    // whole screen; `ui` is the computed statistics snapshot inside that state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val ui = state.ui

    // The spinner is driven purely by `state.isRefreshing`, so the view model must reset that flag
    // when a refresh finishes or the indicator stays visible.
    PullToRefreshBox(
        isRefreshing = state.isRefreshing,
        onRefresh = { viewModel.refresh(context.applicationContext) },
        modifier = modifier.fillMaxSize(),
    ) {
        // The column scrolls vertically, which lets the pull gesture reach PullToRefreshBox
        // through nested scrolling and lets long milestone lists extend past the screen.
        Column(
            modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The banner appears only while the view model reports a refresh error, and it sits
            // above all statistics.
            if (state.refreshError != null) {
                Card(
                    Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors =
                        CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.35f)),
                ) {
                    // The weighted middle column takes the leftover width, pushing the Retry
                    // button to the row's end however long the message is.
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("⚠️", modifier = Modifier.padding(end = 6.dp))
                        Column(Modifier.weight(1f)) {
                            Text(
                                stringResource(R.string.common_error),
                                style = MaterialTheme.typography.titleSmall,
                                color = MaterialTheme.colorScheme.error,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // `orEmpty()` supplies a non-null String because the null check above
                            // is not smart-cast through the delegated `state` property.
                            Text(
                                state.refreshError.orEmpty(),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // Retry clears the error before starting a new refresh, so an error
                        // produced by that refresh is not wiped by the clear.
                        TextButton(
                            onClick = {
                                viewModel.clearRefreshError(context.applicationContext)
                                viewModel.refresh(context.applicationContext)
                            },
                        ) {
                            Text(stringResource(R.string.common_retry), style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
            // With zero dives the hint is shown, but the cards below still render and show zeros.
            if (ui.totalDives == 0) {
                Text(
                    stringResource(R.string.stats_empty_hint),
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (isSystemInDarkTheme()) IosDesign.DarkChrome.secondaryLabel else IosDesign.Profile.secondaryLabel,
                )
            }
            // Both cards get weight 1f, so each row splits its width evenly after the 10.dp gap.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                StatCard(
                    Modifier.weight(1f),
                    stringResource(R.string.stats_card_total_dives),
                    ui.totalDives.toString(),
                )
                StatCard(
                    Modifier.weight(1f),
                    stringResource(R.string.stats_card_bottom_time),
                    totalBottomTimeLabel(ui.totalBottomTimeMinutes),
                )
            }
            // Deepest depth is truncated with `toInt()`, so 18.7 m displays as 18 rather than 19.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                StatCard(
                    Modifier.weight(1f),
                    stringResource(R.string.stats_card_deepest),
                    stringResource(R.string.stats_depth_m_format, ui.deepestDiveMeters.toInt()),
                )
                StatCard(
                    Modifier.weight(1f),
                    stringResource(R.string.stats_card_longest),
                    stringResource(R.string.stats_minutes_format, ui.longestDiveMinutes),
                )
            }
            // The average-depth line is skipped entirely when `averageDepthMeters` is null, for
            // example when there are no dives to average.
            ui.averageDepthMeters?.let {
                Text(
                    stringResource(R.string.stats_avg_depth_line, it),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Heading and bars are emitted together, so an empty month list leaves no orphan
            // title.
            if (ui.diveByMonth.isNotEmpty()) {
                Text(
                    stringResource(R.string.stats_by_month),
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.SemiBold,
                )
                MonthBars(ui.diveByMonth)
            }
            if (ui.diveByType.isNotEmpty()) {
                Text(
                    stringResource(R.string.stats_by_type),
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.SemiBold,
                )
                // Only the first 8 entries are shown, in the order the list already has, with no
                // sorting here; with 10 types, the last 2 are dropped. Each entry is destructured
                // into a label `k` and a count `v`.
                ui.diveByType.take(8).forEach { (k, v) ->
                    Row(
                        Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // The weighted label fills the row and the count stays right-aligned, even
                        // for long type names.
                        Text(k, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
                        Text(v.toString(), fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
                    }
                }
            }
            if (ui.milestones.isNotEmpty()) {
                Text(
                    stringResource(R.string.stats_milestones_section),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                // `isSystemInDarkTheme()` is read once per milestone, and every read in one
                // composition gives the same result.
                ui.milestones.forEach { m ->
                    val cardDark = isSystemInDarkTheme()
                    Surface(
                        Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = if (cardDark) IosDesign.DarkChrome.groupedSurface else IosDesign.Profile.groupedSurface,
                        shadowElevation = 0.dp,
                    ) {
                        Row(
                            Modifier.padding(12.dp).fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(m.emoji, modifier = Modifier.padding(end = 8.dp))
                            Column(Modifier.weight(1f)) {
                                // Unlocked milestones get the primary label color and locked ones
                                // the secondary color; with a dark theme and an unlocked
                                // milestone, the color is `DarkChrome.label`.
                                val titleColor = if (m.unlocked) {
                                    if (cardDark) IosDesign.DarkChrome.label else IosDesign.Classic.labelPrimary
                                } else {
                                    if (cardDark) IosDesign.DarkChrome.secondaryLabel else IosDesign.Profile.secondaryLabel
                                }
                                Text(
                                    m.title,
                                    color = titleColor,
                                    fontWeight = FontWeight.SemiBold,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                // The hint always uses the secondary color, whether the milestone
                                // is locked or not.
                                Text(
                                    m.hint,
                                    color = if (cardDark) IosDesign.DarkChrome.secondaryLabel else IosDesign.Profile.secondaryLabel,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            // The check mark is the only other marker of an unlocked milestone
                            // besides the title color.
                            if (m.unlocked) Text(" ✓", fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}
