/*
 * Computes dive statistics from the user's full logbook and exposes them as a StateFlow.
 * Construction starts a refresh with the application context. The refresh lists all logs, derives
 * totals, records, monthly and per-type counts and milestone flags in compute, and replaces the
 * state. On failure the previous figures stay, and a parsed error message is set until
 * clearRefreshError removes it.
 */
package com.elronex.app.ui.statistics

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.LogbookRepository
import com.elronex.app.data.remote.dto.DiveLogDto
import java.time.YearMonth
import java.time.format.TextStyle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * A milestone is shown locked or unlocked; unlocked is computed from the logs on each refresh.
 */
data class Milestone(val emoji: String, val title: String, val hint: String, val unlocked: Boolean)

/** The figures of the statistics screen, all computed from the user's logs. */
data class StatisticsUi(
    val totalDives: Int = 0,
    val totalBottomTimeMinutes: Int = 0,
    val deepestDiveMeters: Double = 0.0,
    val longestDiveMinutes: Int = 0,
    val averageDepthMeters: Double? = null,
    /** (short month name, dives) for the last 12 months that have dives, oldest first. */
    val diveByMonth: List<Pair<String, Int>> = emptyList(),
    /** (dive type, dives), most dives first. */
    val diveByType: List<Pair<String, Int>> = emptyList(),
    val milestones: List<Milestone> = emptyList(),
)

/**
 * isRefreshing and refreshError sit beside the figures so a failed refresh can keep showing the
 * old numbers.
 */
data class StatisticsUiState(val ui: StatisticsUi = StatisticsUi(), val isRefreshing: Boolean = false, val refreshError: String? = null)

class StatisticsViewModel(private val graph: AppGraph) : ViewModel() {
    private val _uiState = MutableStateFlow(StatisticsUiState())
    val uiState: StateFlow<StatisticsUiState> = _uiState.asStateFlow()

    init {
        // The application context is passed here because no screen context exists at construction.
        refresh(graph.application)
    }

    fun refresh(ctx: Context) {
        viewModelScope.launch {
            // The flag is raised before the request; each path below replaces the whole state.
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            _uiState.value = try {
                // A new state is built on success, which also resets isRefreshing to false and
                // clears any refreshError.
                StatisticsUiState(ui = compute(ctx, LogbookRepository(graph).list(null)))
            } catch (e: Exception) {
                // The failure path keeps the previous figures and only lowers the flag and sets
                // the message.
                _uiState.value.copy(isRefreshing = false, refreshError = graph.authRepository.parseErrorMessage(e))
            }
        }
    }

    fun clearRefreshError(ctx: Context) {
        _uiState.value = _uiState.value.copy(refreshError = null)
    }

    private fun compute(ctx: Context, logs: List<DiveLogDto>): StatisticsUi {
        // The first locale of the configuration decides the month names.
        val locale = ctx.resources.configuration.locales[0]
        // A log without a max depth counts as 0 m; no logs give 0.0.
        val deepest = logs.maxOfOrNull { it.maxDepth ?: 0.0 } ?: 0.0
        // The first seven characters of the date are parsed as a year and month, so "2024-03-15"
        // becomes 2024-03. Dates that fail to parse are dropped. The sorted map orders months
        // oldest first, and takeLast keeps the 12 most recent months that have dives.
        val months = logs.mapNotNull { runCatching { YearMonth.parse(it.date.take(7)) }.getOrNull() }
            .groupingBy { it }.eachCount().toSortedMap().entries.toList().takeLast(12)
        return StatisticsUi(
            totalDives = logs.size,
            totalBottomTimeMinutes = logs.sumOf { it.durationMin ?: 0 },
            deepestDiveMeters = deepest,
            longestDiveMinutes = logs.maxOfOrNull { it.durationMin ?: 0 } ?: 0,
            averageDepthMeters = logs.mapNotNull { it.avgDepth }.takeIf { it.isNotEmpty() }?.average(),
            diveByMonth = months.map { (m, n) -> m.month.getDisplayName(TextStyle.SHORT, locale) to n },
            diveByType = logs.groupingBy { it.diveType?.takeIf { t -> t.isNotBlank() } ?: ctx.getString(R.string.stats_type_unknown) }
                .eachCount().entries.sortedByDescending { it.value }.map { it.key to it.value },
            milestones = listOf(
                Milestone("🤿", ctx.getString(R.string.stats_milestone_first_title), ctx.getString(R.string.stats_milestone_first_desc), logs.isNotEmpty()),
                Milestone("🔟", ctx.getString(R.string.stats_milestone_ten_title), ctx.getString(R.string.stats_milestone_ten_desc), logs.size >= 10),
                Milestone("🌊", ctx.getString(R.string.stats_milestone_depth_title), ctx.getString(R.string.stats_milestone_depth_desc), deepest >= 30.0),
            ),
        )
    }

    companion object {
        fun factory(graph: AppGraph): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = StatisticsViewModel(graph) as T
            }
    }
}
