package com.elronex.app.ui.diveeditor

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Job

/**
 * Disposer do `DisposableEffect` da rota: ao sair da composição cancela o [job] e, se o
 * [holder] ainda apontar para esse mesmo job, zera o [holder].
 *
 * @param job trabalho capturado no pipeline, ou `null` fora de execução.
 * @param holder holder de controle da rota zerado ao descartar.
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
