/*
 * Saves a bitmap to the gallery and shows the outcome as a status message.
 */
package com.elronex.app.ui.diveeditor

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

import com.elronex.app.R

/**
 * The localized error and success strings are resolved here, and the string that
 * saveBitmapToGallery returns becomes the status.
 */
internal suspend fun saveToGalleryAndReport(
    context: Context,
    bitmap: Bitmap,
    status: MutableState<String>,
) = saveBitmapToGallery(
    context = context,
    bitmap = bitmap,
    createFileError = context.getString(R.string.dive_editor_error_create_file),
    writeFileError = context.getString(R.string.dive_editor_error_write_file),
    savedToGallery = context.getString(R.string.dive_editor_saved_to_gallery),
).let { status.value = it }
