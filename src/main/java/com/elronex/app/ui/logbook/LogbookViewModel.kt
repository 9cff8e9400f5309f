/*
 * Keeps the Logbook screen's state in a StateFlow of LogbookUiState. It loads from
 * LogbookRepository when created and on each refresh. The two public save methods turn different
 * form shapes into a DiveLogDto, and both pass it to save. save creates the log, calls the
 * caller's callback, then reloads. Every failure goes through fail, which clears both busy flags
 * and records the message and any HTTP status.
 */
package com.elronex.app.ui.logbook

import android.content.Context
import android.net.Uri
import android.text.format.DateUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.data.LogbookRepository
import com.elronex.app.data.remote.dto.DiveLogDto
import com.elronex.app.data.remote.dto.LogbookSummaryDto
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * totalLogs is the count of logs loaded by the last successful refresh, not the server's total.
 */
data class LogbookUiState(
    val logs: List<DiveLogDto> = emptyList(),
    val summary: LogbookSummaryDto? = null,
    val totalLogs: Int = 0,
    /** The logs come from the device's copy (the server was out of reach); offlineAgeLabel tells how old it is. */
    val isOffline: Boolean = false,
    val offlineAgeLabel: String? = null,
    val loading: Boolean = false,
    val saving: Boolean = false,
    val error: String? = null,
    /** The HTTP status of the failed call, when it got one. */
    val errorStatus: Int? = null,
)

/** A dive center chosen from the directory, as a new log names it. */
data class DiveCenterDraft(val id: String, val name: String)

/**
 * The graph provides the repository and the auth repository, whose parser turns exceptions into
 * messages.
 */
class LogbookViewModel(private val graph: AppGraph) : ViewModel() {
    private val repo = LogbookRepository(graph)
    private val _state = MutableStateFlow(LogbookUiState())
    val state: StateFlow<LogbookUiState> = _state.asStateFlow()

    /**
     * Loading starts as soon as the model is created, so the first collector already sees loading
     * set.
     */
    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Copies the current state, so old logs stay visible during a reload. A previous error
            // is cleared only when the load succeeds.
            _state.value = _state.value.copy(loading = true)
            try {
                val loaded = repo.load()
                // A null log list is treated as empty. A non-null offlineSinceMs marks cached
                // data, and its age becomes a relative phrase such as "5 minutes ago".
                val logs = loaded.page.logs.orEmpty()
                _state.value = _state.value.copy(
                    logs = logs,
                    summary = loaded.page.summary,
                    totalLogs = logs.size,
                    isOffline = loaded.offlineSinceMs != null,
                    offlineAgeLabel = loaded.offlineSinceMs?.let { DateUtils.getRelativeTimeSpanString(it).toString() },
                    loading = false,
                    error = null,
                    errorStatus = null,
                )
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    /** Saves the card form's log (its top bar has already parsed the numbers). */
    fun addDive(
        context: Context,
        dateLocal: LocalDate,
        timeLocal: String,
        zone: ZoneId,
        diveSiteId: String?,
        locationName: String?,
        diveCenterName: String?,
        durationMin: Int,
        maxDepthM: Double,
        avgDepthM: Double?,
        waterTempC: Double?,
        visibilityM: Double?,
        currentStrength: String?,
        notes: String,
        species: List<String>,
        createSocialPost: Boolean,
        photos: List<Uri>,
        onSaved: () -> Unit,
    ) = save(
        context,
        DiveLogDto(
            date = dateLocal.toString(),
            time = timeLocal.trim().ifBlank { null },
            diveSiteId = diveSiteId,
            locationName = locationName,
            diveCenterName = diveCenterName,
            durationMin = durationMin,
            maxDepth = maxDepthM,
            avgDepth = avgDepthM,
            waterTemp = waterTempC,
            visibility = visibilityM,
            currentStrength = currentStrength,
            notes = notes.ifBlank { null },
            species = species,
            createSocialPost = createSocialPost,
        ),
        photos,
        onSaved,
    )

    /** Saves the section form's log, whose numbers are the raw texts typed. */
    fun saveLog(
        context: Context,
        diveDate: Instant,
        tripId: String?,
        diveSiteId: String?,
        timeSummary: String?,
        locationFreeText: String?,
        centerDraft: DiveCenterDraft?,
        duration: String,
        maxDepth: String,
        avgDepth: String,
        temperature: String,
        visibility: String,
        currentStrength: String?,
        notes: String,
        speciesNames: List<String>,
        publishToFeed: Boolean,
        photoUris: List<Uri>,
        onDone: () -> Unit,
    ) = save(
        context,
        DiveLogDto(
            date = diveDate.atZone(ZoneId.systemDefault()).toLocalDate().toString(),
            time = timeSummary,
            diveSiteId = diveSiteId,
            locationName = locationFreeText,
            diveCenterName = centerDraft?.name,
            durationMin = duration.trim().toIntOrNull(),
            maxDepth = maxDepth.trim().toDoubleOrNull(),
            avgDepth = avgDepth.trim().toDoubleOrNull(),
            waterTemp = temperature.trim().toDoubleOrNull(),
            visibility = visibility.trim().toDoubleOrNull(),
            currentStrength = currentStrength?.ifBlank { null },
            notes = notes.trim().ifBlank { null },
            species = speciesNames,
            createSocialPost = publishToFeed,
        ),
        photoUris,
        onDone,
    )

    /**
     * Clears any error and sets saving before the call. On success it clears saving, calls onDone,
     * and only then refreshes, so the list reloads after the caller's callback. If create throws,
     * onDone is never called and the error lands in state; an exception from onDone is caught the
     * same way.
     */
    private fun save(context: Context, log: DiveLogDto, photos: List<Uri>, onDone: () -> Unit) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, errorStatus = null)
            try {
                repo.create(context, log, photos)
                _state.value = _state.value.copy(saving = false)
                onDone()
                refresh()
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    /**
     * Clears both loading and saving whichever call failed. errorStatus is set only for Retrofit
     * HttpException and stays null for other errors.
     */
    private fun fail(e: Exception) {
        _state.value = _state.value.copy(
            loading = false,
            saving = false,
            error = graph.authRepository.parseErrorMessage(e),
            errorStatus = (e as? HttpException)?.code(),
        )
    }

    companion object {
        /**
         * Ignores modelClass and always builds a LogbookViewModel; the cast is unchecked, so this
         * factory fits only that class.
         */
        fun factory(graph: AppGraph): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = LogbookViewModel(graph) as T
            }
    }
}
