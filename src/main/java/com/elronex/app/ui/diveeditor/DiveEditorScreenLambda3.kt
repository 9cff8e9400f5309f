package com.elronex.app.ui.diveeditor

import android.graphics.Bitmap

import androidx.compose.runtime.Composer

/** Lambda de recomposição: reinvoca o conteúdo da tela com os mesmos argumentos capturados. */
class DiveEditorScreenLambda3(
    val originalBitmap: Bitmap?,
    val previewBitmap: Bitmap?,
    val currentPage: Int,
    val onValueChange: (Float) -> Unit,
    val splitRatio: Float,
    val onSplitChange: (Float) -> Unit,
    val isProcessing: Boolean,
    val aiMessage: String?,
    val aiRecommendedPresetLabel: String?,
    val statusMessage: String?,
    val onApplyAiRecommendedPreset: () -> Unit,
    val onGoToPresets: () -> Unit,
    val onExport: () -> Unit,
    val onApplyAiSettings: () -> Unit,
    val changedFlags: Int,
    val defaultFlags: Int,
) : (Composer, Int) -> Unit {

    /**
     * changed comes fresh from the recomposer on each restart, while changedFlags and defaultFlags
     * stay as first captured. This way the content is recomposed with exactly the arguments of the
     * original call.
     */
    override fun invoke(composer: Composer, changed: Int) {
        diveEditorScreenContent(
            originalBitmap,
            previewBitmap,
            currentPage,
            onValueChange,
            splitRatio,
            onSplitChange,
            isProcessing,
            aiMessage,
            aiRecommendedPresetLabel,
            statusMessage,
            onApplyAiRecommendedPreset,
            onGoToPresets,
            onExport,
            onApplyAiSettings,
            changedFlags,
            defaultFlags,
            composer,
            changed,
        )
    }
}
