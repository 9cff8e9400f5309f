package com.elronex.app.ui.diveeditor

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.max

/**
 * Estimates the editor's automatic slider values from a photo's colours: the weaker red is against green and
 * blue, the deeper the water (depth 0..100, where 100 stands for 40 m) and the stronger the colour correction;
 * a narrow brightness range means haze.
 */
internal object DiveEditorLightroomAutoEstimator {
    data class Result(val depth: Double, val colorStrength: Double, val dehaze: Double, val clarity: Double, val temperature: Double)

    fun estimate(bmp: Bitmap): Result {
        // A grid of at most 64 × 64 samples is enough for the averages.
        val stepX = max(1, bmp.width / 64)
        val stepY = max(1, bmp.height / 64)
        var r = 0.0
        var g = 0.0
        var b = 0.0
        val lum = ArrayList<Double>()
        for (y in 0 until bmp.height step stepY) for (x in 0 until bmp.width step stepX) {
            val c = bmp.getPixel(x, y)
            r += Color.red(c)
            g += Color.green(c)
            b += Color.blue(c)
            lum += 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)
        }
        val n = lum.size.coerceAtLeast(1)
        r /= n; g /= n; b /= n
        lum.sort()
        val range = if (lum.isEmpty()) 255.0 else lum[lum.size * 95 / 100] - lum[lum.size * 5 / 100]
        val redRatio = r / max(1.0, (g + b) / 2)
        val depth = ((1 - redRatio) * 100).coerceIn(0.0, 100.0)
        val dehaze = ((1 - range / 255) * 60).coerceIn(0.0, 60.0)
        return Result(
            depth = depth,
            colorStrength = (40 + depth * 0.6).coerceIn(0.0, 100.0),
            dehaze = dehaze,
            clarity = dehaze / 2,
            temperature = ((b - r) / 255 * 100).coerceIn(-100.0, 100.0),
        )
    }
}
