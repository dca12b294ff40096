/*
 * Turns a colour temperature in kelvin into camera2 white-balance gains as an RggbChannelVector,
 * with the green gain written into both green slots. The constructor fixes one of five
 * ColorTemperatureConverter algorithms, and kelvinToRggb runs that algorithm's branch on the input
 * clamped to 1800..9800. The returned vector, however, always comes from one shared curve that
 * follows the branch and works on the unclamped input. The companion's channel formulas take a
 * temperature in hundreds of kelvin and give 0..255 levels; the Tanner Helland branch calls them,
 * and the shared curve repeats them inline.
 */
package app.recording

import android.hardware.camera2.params.RggbChannelVector
import com.melravel.reefcolor.camera.ColorTemperatureConverter
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sqrt

class ColorTemperatureMapper(val algorithm: ColorTemperatureConverter.Algorithm) {

    fun kelvinToRggb(kelvin: Int): RggbChannelVector {
        // Clamps to the span the tabulated branch covers, so its key lookups always find both
        // ends.
        val k = kelvin.coerceIn(1800, 9800)

        var r: Float
        var g: Float
        var b: Float

        // The per-algorithm vectors built here are not returned; the gains come from the curve below.
        when (algorithm) {
            ColorTemperatureConverter.Algorithm.TANNER_HELLAND -> {
                val tmpKelvin = k / 100.0
                val red = redChannel(tmpKelvin)
                val green = greenChannel(tmpKelvin)
                val blue = blueChannel(tmpKelvin)

                // Divides by the levels at 5000 K, so 5000 K gives gains of exactly 1.0 on every
                // channel.
                val refRed   = redChannel(50.0)
                val refGreen = greenChannel(50.0)
                val refBlue  = blueChannel(50.0)

                r = (red   / refRed  ).toFloat().coerceIn(0.5f, 2.0f)
                g = (green / refGreen).toFloat().coerceIn(0.5f, 2.0f)
                b = (blue  / refBlue ).toFloat().coerceIn(0.5f, 2.0f)

                RggbChannelVector(r, g, g, b)
            }

            ColorTemperatureConverter.Algorithm.POLY_APPROX_WITH_INTERP -> {
                when {
                    k < 5000 -> {
                        // At 3400 K, warmth is 1600/3200 = 0.5, which gives r ≈ 0.717, g = 0.925
                        // and b = 1.15.
                        val warmth = ((5000f - k) / 3200f).coerceIn(0f, 1f)
                        r = 1.0f - sqrt(warmth) * 0.4f
                        g = 1.0f - warmth * 0.15f
                        b = 1.0f + warmth * warmth * 0.6f
                    }
                    k > 5000 -> {
                        val coolness = ((k - 5000f) / 4800f).coerceIn(0f, 1f)
                        r = 1.0f + sqrt(coolness) * 0.4f
                        g = 1.0f + coolness * 0.15f
                        b = 1.0f - coolness * coolness * 0.6f
                    }
                    else -> {
                        r = 1.0f
                        g = 1.0f
                        b = 1.0f
                    }
                }
                RggbChannelVector(r, g, g, b)
            }

            ColorTemperatureConverter.Algorithm.TABULATED_CIE -> {
                val tempTable = mapOf(
                    1800 to Triple(1.60f,1.15f,0.40f), 2000 to Triple(1.50f,1.12f,0.50f),
                    2500 to Triple(1.35f,1.08f,0.65f), 3000 to Triple(1.22f,1.05f,0.78f),
                    3500 to Triple(1.12f,1.03f,0.88f), 4000 to Triple(1.06f,1.01f,0.93f),
                    4500 to Triple(1.03f,1.00f,0.97f), 5000 to Triple(1.00f,1.00f,1.00f),
                    5500 to Triple(0.99f,1.00f,1.01f), 6000 to Triple(0.97f,1.00f,1.03f),
                    6500 to Triple(0.94f,0.99f,1.06f), 7000 to Triple(0.91f,0.98f,1.10f),
                    7500 to Triple(0.88f,0.96f,1.14f), 8000 to Triple(0.85f,0.95f,1.18f),
                    9000 to Triple(0.80f,0.92f,1.25f), 9800 to Triple(0.75f,0.90f,1.32f)
                )
                // mapOf keeps insertion order, so these neighbour searches depend on the keys
                // being listed in ascending order.
                val lowerKey = tempTable.keys.filter { it <= k }.lastOrNull() ?: 1800
                val upperKey = tempTable.keys.filter { it >= k }.firstOrNull() ?: 9800
                if (lowerKey == upperKey) {
                    val (r, g, b) = tempTable[lowerKey]!!
                    RggbChannelVector(r, g, g, b)
                } else {
                    // At 5200 K the neighbours are 5000 and 5500, so t = 0.4 and r = 1.00 + (0.99
                    // − 1.00) × 0.4 = 0.996.
                    val t = (k - lowerKey).toFloat() / (upperKey - lowerKey)
                    val (r0, g0, b0) = tempTable[lowerKey]!!
                    val (r1, g1, b1) = tempTable[upperKey]!!
                    r = (r1 - r0) * t + r0
                    g = (g1 - g0) * t + g0
                    b = (b1 - b0) * t + b0
                    RggbChannelVector(r, g, g, b)
                }
            }

            ColorTemperatureConverter.Algorithm.ASYMMETRIC_CV -> {
                val T = k / 100.0
                val r = if (T <= 50.0) {
                    255.0
                } else {
                    (255.0 * (1.0 - (T - 50.0) / 50.0 * 0.25)).coerceIn(180.0, 255.0)
                }
                val g = if (T <= 50.0) {
                    (255.0 * (1.0 - (50.0 - T) / 50.0 * 0.15)).coerceIn(200.0, 255.0)
                } else {
                    (255.0 * (1.0 - (T - 50.0) / 50.0 * 0.10)).coerceIn(200.0, 255.0)
                }
                val b = if (T >= 50.0) {
                    255.0
                } else if (T <= 19.0) {
                    0.0
                } else {
                    (255.0 * (1.0 - (50.0 - T) / 50.0 * 0.6)).coerceIn(100.0, 255.0)
                }
                val rf = (r / 255.0).toFloat().coerceIn(0.70f, 1.00f)
                val gf = (g / 255.0).toFloat().coerceIn(0.78f, 1.00f)
                val bf = (b / 255.0).toFloat().coerceIn(0.40f, 1.00f)

                RggbChannelVector(rf, gf, gf, bf)
            }

            // Has no branch vector of its own; it is the curve below.
            ColorTemperatureConverter.Algorithm.NONLINEAR_INTERPOLATION -> {}
        }

        // Inverted, eased curve over the unclamped input, mapped into the 18..98 range of the channel formulas.
        var T = ((1.0f - ((kelvin - 1800f) / 8000f).coerceAtLeast(0f).pow(1.2f)) * 8000f + 1800f).toInt() / 100f - 25f
        // Input at or below 1800 K gives T = 73. Input at 9800 K gives 18 − 25 = −7, which is
        // raised to 18. Higher input gives a higher T value only up to 73.
        if (T < 18f) T = 18f
        if (T > 98f) T = 98f
        // At 5000 K the curve gives T ≈ 46.36. That yields red 255, green ≈ 220.5 and blue ≈
        // 192.7.
        val red = if (T <= 66f) 255f
        else (329.698727446 * (T - 60f).pow(-0.13320476f)).toFloat().coerceIn(0f, 255f)
        val green = if (T <= 66f) (ln(T.toDouble()) * 99.4708025861 - 161.1195681661).toFloat().coerceIn(0f, 255f)
        else (288.1221695283 * (T - 60f).pow(-0.075514846f)).toFloat().coerceIn(0f, 255f)
        val blue = if (T >= 66f) 255f
        else if (T <= 19f) 0f
        else (ln((T - 10f).toDouble()) * 138.5177312231 - 305.0447927307).toFloat().coerceIn(0f, 255f)

        // Red and blue are doubled, so they range over 0..2 while green stays within 0..1. For
        // 5000 K the result is r = 2.0, g ≈ 0.865 and b ≈ 1.51.
        r = red / 255f * 2f
        g = green / 255f
        b = blue / 255f * 2f

        return RggbChannelVector(r, g, g, b)
    }

    /**
     * Each formula splits at 66 (6600 K), and blue is 0 at or below 19. Each result is clamped to
     * 0..255.
     */
    companion object {
        @JvmStatic
        fun redChannel(t: Double): Double {
            return if (t <= 66) 255.0
            else (329.698727446 * (t - 60).pow(-0.1332047592)).coerceIn(0.0, 255.0)
        }

        @JvmStatic
        fun greenChannel(t: Double): Double {
            return if (t <= 66) (99.4708025861 * ln(t) - 161.1195681661).coerceIn(0.0, 255.0)
            else (288.1221695283 * (t - 60).pow(-0.0755148492)).coerceIn(0.0, 255.0)
        }

        @JvmStatic
        fun blueChannel(t: Double): Double {
            return if (t >= 66) 255.0
            else if (t <= 19) 0.0
            else (138.5177312231 * ln(t - 10) - 305.0447927307).coerceIn(0.0, 255.0)
        }
    }
}
