package com.elronex.app.ui.diveeditor

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.elronex.app.R

internal suspend fun shareBitmap(
    context: Context,
    bitmap: Bitmap,
    status: MutableState<String>,
) {
    val result = writeBitmapForSharing(
        context = context,
        bitmap = bitmap,
        writeError = context.getString(R.string.dive_editor_error_write_file),
    )
    status.value = result.error
    // A null uri means the write failed. Its message is already in status, so no chooser opens.
    val uri = result.uri ?: return
    context.startActivity(
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).apply {
                type = "image/jpeg"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Without this grant the receiving app cannot read the cached file behind the uri.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            },
            context.getString(R.string.common_share),
        ),
    )
}

/** The outcome of writing a bitmap for sharing: an empty error and the image's uri, or the error and no uri. */
internal data class ShareResult(val error: String, val uri: Uri?)
