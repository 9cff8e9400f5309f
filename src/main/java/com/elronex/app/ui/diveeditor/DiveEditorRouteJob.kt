/*
 * Connects the automatic processing pipeline to Compose state by giving
 * runDiveEditorAutomaticProcessing callbacks that write each result into the caller's mutable
 * states. The original and preview setters recycle the bitmap they replace before storing the new
 * one, so an old bitmap is released as soon as it is swapped out.
 */
package com.elronex.app.ui.diveeditor

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState

import com.elronex.app.data.diveeditor.DiveEditorPhotoRepository

@Suppress("LongParameterList")
internal suspend fun runDiveEditorRouteJob(
    context: Context,
    photoRepository: DiveEditorPhotoRepository,
    uri: Uri,
    originalBitmap: MutableState<Bitmap?>,
    previewBitmap: MutableState<Bitmap?>,
    isProcessing: MutableState<Boolean>,
    aiMessage: MutableState<String>,
    depth: MutableDoubleState,
    colorStrength: MutableDoubleState,
    dehaze: MutableDoubleState,
    clarity: MutableDoubleState,
    temperature: MutableDoubleState,
) {
    // The slider callback copies all five values from the automatic result into the matching
    // slider states, and a null AI message is stored as an empty string.
    runDiveEditorAutomaticProcessing(
        context = context,
        repo = photoRepository,
        uri = uri,
        setOriginal = {
            originalBitmap.value?.recycle()
            originalBitmap.value = it
        },
        setPreview = {
            previewBitmap.value?.recycle()
            previewBitmap.value = it
        },
        recyclePreview = {
            previewBitmap.value?.recycle()
            previewBitmap.value = null
        },
        setProcessing = { isProcessing.value = it },
        setAi = { aiMessage.value = it.orEmpty() },
        onAutoSliders = { result ->
            depth.doubleValue = result.depth
            colorStrength.doubleValue = result.colorStrength
            dehaze.doubleValue = result.dehaze
            clarity.doubleValue = result.clarity
            temperature.doubleValue = result.temperature
        },
    )
}
