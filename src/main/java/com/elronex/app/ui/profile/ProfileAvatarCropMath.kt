package com.elronex.app.ui.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Geometry of the square avatar crop: the image first fills the square (baseFillScale), the user's zoom
 * multiplies that, and the pan moves the image's centre away from the square's centre.
 */
object ProfileAvatarCropMath {
    /** The image's pixel size, or (0, 0) when it can't be read. */
    suspend fun readImageBounds(ctx: Context, uri: Uri): Pair<Float, Float> = withContext(Dispatchers.IO) {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        runCatching { ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) } }
        opts.outWidth.coerceAtLeast(0).toFloat() to opts.outHeight.coerceAtLeast(0).toFloat()
    }

    fun baseFillScale(iw: Float, ih: Float, sidePx: Float): Float = max(sidePx / iw, sidePx / ih)

    /** Keeps the square covered: the pan may not move an image edge inside the square. */
    fun clampOffset(o: Offset, iw: Float, ih: Float, sidePx: Float, scale: Float): Offset {
        val s = baseFillScale(iw, ih, sidePx) * scale
        val mx = max(0f, (iw * s - sidePx) / 2f)
        val my = max(0f, (ih * s - sidePx) / 2f)
        return Offset(o.x.coerceIn(-mx, mx), o.y.coerceIn(-my, my))
    }

    /** Draws what the editor shows into a sidePx square and encodes it as JPEG; null when the image can't be read. */
    fun renderSquareJpeg(ctx: Context, uri: Uri, sidePx: Float, scale: Float, pan: Offset): ByteArray? = runCatching {
        val src = ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        val side = sidePx.roundToInt().coerceAtLeast(1)
        val s = baseFillScale(src.width.toFloat(), src.height.toFloat(), sidePx) * scale
        val out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
        val m = Matrix().apply {
            postScale(s, s)
            postTranslate((sidePx - src.width * s) / 2f + pan.x, (sidePx - src.height * s) / 2f + pan.y)
        }
        Canvas(out).apply {
            drawColor(Color.WHITE)
            drawBitmap(src, m, Paint(Paint.FILTER_BITMAP_FLAG))
        }
        ByteArrayOutputStream().also { out.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }.getOrNull()
}
