/*
 * Wraps a ChatVoiceRecorder as a disposable effect result whose disposal cancels the recorder.
 */
package com.elronex.app.ui.chat

import androidx.compose.runtime.DisposableEffectResult

internal class ChatVoiceRecorderDisposable(
    private val voice: ChatVoiceRecorder,
) : DisposableEffectResult {
    override fun dispose() {
        voice.cancel()
    }
}
