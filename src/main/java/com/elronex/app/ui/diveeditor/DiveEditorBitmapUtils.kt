package com.elronex.app.ui.diveeditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.roundToInt

internal object DiveEditorBitmapUtils {
    /** Decodes the picked image with its longest side at most maxSide; null when it can't be read or decoded. */
    fun decodeBitmapFromUri(context: Context, uri: Uri, maxSide: Int): Bitmap? = runCatching {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
            ?.let { decoded -> scaled(decoded, maxSide).also { if (it !== decoded) decoded.recycle() } }
    }.getOrNull()

    /** The bitmap as JPEG, scaled down so its longest side is at most maxSidePx; the bitmap itself is kept. */
    fun bitmapToJpegMaxSide(bmp: Bitmap, maxSidePx: Int, quality: Int): ByteArray {
        val scaled = scaled(bmp, maxSidePx)
        val out = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)
        if (scaled !== bmp) scaled.recycle()
        return out.toByteArray()
    }

    /** A scaled-down copy when the longest side exceeds maxSide, else the bitmap itself. */
    private fun scaled(bmp: Bitmap, maxSide: Int): Bitmap {
        val side = max(bmp.width, bmp.height)
        if (side <= maxSide) return bmp
        val f = maxSide.toFloat() / side
        return Bitmap.createScaledBitmap(bmp, (bmp.width * f).roundToInt().coerceAtLeast(1), (bmp.height * f).roundToInt().coerceAtLeast(1), true)
    }
}
