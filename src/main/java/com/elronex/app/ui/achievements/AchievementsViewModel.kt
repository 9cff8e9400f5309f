/*
 * Builds the achievement list for the signed-in user (null or blank userId) or for another user,
 * and publishes it as UI state. refresh runs once from init and can be called again. Each run
 * marks loading and gathers logs, the profile, the friend count and the language tag into an
 * AchievementContext. The catalog and engine then compute achievements, which are merged with
 * persisted records per owner and mapped to AchievementUi.
 */
package com.elronex.app.ui.achievements

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elronex.app.AppGraph
import com.elronex.app.R
import com.elronex.app.data.AuthRepository
import com.elronex.app.data.LogbookRepository
import com.elronex.app.data.SocialRepository
import com.elronex.app.data.UsersRepository
import com.elronex.app.data.remote.dto.UserDto
import com.elronex.app.services.AchievementCatalog
import com.elronex.app.services.AchievementContext
import com.elronex.app.services.AchievementEngine
import com.elronex.app.services.AchievementPersistence
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

public class AchievementsViewModel(
    application: Application,
    private val graph: AppGraph,
    private val userId: String?,
) : AndroidViewModel(application) {

    private val logsRepo = LogbookRepository(graph)
    private val authRepo = AuthRepository(graph)
    private val usersRepo = UsersRepository(graph)
    private val socialRepo = SocialRepository(graph)

    private val _state = MutableStateFlow(AchievementsUiState())
    public val state: StateFlow<AchievementsUiState> = _state.asStateFlow()

    init {
        refresh()
    }

    public fun refresh() {
        viewModelScope.launch {
            // Snapshot taken before loading starts; on failure the state is rebuilt from it, so
            // the previously shown achievements stay visible with the error.
            val current = _state.value
            _state.value = current.copy(isLoading = true, error = null)
            runCatching {
                // A failed log fetch degrades to an empty list instead of failing the whole
                // refresh, so achievements are computed as if there were no logs.
                val logs = runCatching { logsRepo.list(userId) }.getOrElse { emptyList() }
                // The own profile comes from the auth cache; another user's profile is fetched,
                // and a failed fetch gives null.
                val me: UserDto? = if (userId.isNullOrBlank()) {
                    authRepo.cachedUser()
                } else {
                    runCatching { usersRepo.getUser(userId) }.getOrNull()
                }
                // Friends are only counted for the signed-in user's own achievements
                val friendCount = if (userId.isNullOrBlank()) {
                    // A failed friends request counts as zero friends.
                    runCatching { socialRepo.friends().size }.getOrDefault(0)
                } else {
                    0
                }

                val lang = graph.tokenStore.getAppLanguageTag()
                val ctx = AchievementContext(logs = logs, me = me, friendsCount = friendCount, languageTag = lang)
                Pair(logs, ctx)
            }.onSuccess { (_, ctx) ->
                val defs = AchievementCatalog.getAll()
                val computed = AchievementEngine.build(defs, ctx)

                // The owner key keeps persisted records apart per profile, for example userId "42"
                // gives "user:42" while the own profile uses "me".
                val ownerId = userId?.let { "user:$it" } ?: "me"
                val merged = AchievementPersistence.merge(getApplication(), ownerId = ownerId, computed = computed)

                val ui = merged.map { a ->
                    val unlocked = a.unlockedAtEpochSec != null
                    // An unlock time from the merge outranks the engine's fraction, so an unlocked
                    // achievement reporting 0.4 is shown at 1.0.
                    AchievementUi(
                        id = a.id,
                        title = a.title,
                        description = a.description,
                        unlocked = unlocked,
                        iconName = a.iconName,
                        progressFraction = if (unlocked) 1.0 else a.progressFraction,
                        progressText = a.progressText,
                        unlockedAtEpochSec = a.unlockedAtEpochSec,
                    )
                }

                // Reads the current state again rather than the snapshot, so other fields set
                // during the run are kept.
                _state.value = _state.value.copy(isLoading = false, achievements = ui, error = null)
            }.onFailure { e ->
                _state.value = current.copy(
                    isLoading = false,
                    error = e.message ?: getApplication<Application>().getString(R.string.common_error),
                )
            }
        }
    }

    public companion object {
        /**
         * Leaving userId null makes the view model load the signed-in user's own achievements.
         */
        public fun factory(graph: AppGraph, app: Application, userId: String? = null): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The cast assumes the provider asked for AchievementsViewModel.
                    return AchievementsViewModel(app, graph, userId) as T
                }
            }
    }
}
