package com.elronex.app.ui.diveeditor

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Job

/**
 * Disposer of the route's `DisposableEffect`: on leaving the composition it cancels [job] and, if
 * [holder] still points at that same job, clears [holder].
 *
 * @param job the job captured in the pipeline, or `null` when nothing runs.
 * @param holder the route's control holder, cleared on dispose.
 */
class DiveEditorPipelineDisposable(
    private val job: Job?,
    private val holder: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        job?.cancel()
        // The holder is cleared only while it still holds this job, so a newer job stored there
        // meanwhile is kept.
        if (job != null && holder.value == job) holder.value = null
    }
}
