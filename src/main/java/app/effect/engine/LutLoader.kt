/*
 * Looks up filter settings in FilterRegistry, picks the filter engine class for a filter's SDK
 * type, and turns LUT files into LutKey tables. parseLzip walks a zip stream to the first entry
 * that is not itself an archive and hands it to parse, which sends PNG data to parsePng and every
 * other format to parseCube. Both parsers fill one flat float array of size³ RGB triples and
 * return a READY LutKey holding the request, or null when the data does not make a whole table.
 */
package app.effect.engine

import android.content.Context
import android.graphics.BitmapFactory
import app.ui.callbacks.FilterInfo
import app.ui.callbacks.FilterRegistry
import com.melravel.reefcolor.filter.LutFormat
import com.melravel.reefcolor.filter.LutState
import com.melravel.reefcolor.ui.reef.FilterConfig.SdkType
import com.melravel.reefcolor.utils.EffectMode
import java.io.InputStream
import java.util.zip.ZipInputStream
import kotlin.math.cbrt
import kotlin.math.roundToInt

/**
 * 滤镜配置查询、滤镜引擎创建与 LUT 文件解析
 */
object LutLoader {

    fun getFilterConfig(filterName: String): FilterInfo? = FilterRegistry.filtersByName[filterName]

    /**
     * SenseAR filters get a SenseArFilterEngine, KAPI and LUT filters a KApiFilterEngine; an
     * unknown name gets none.
     */
    fun createFilterEngine(context: Context, filterName: String, mode: EffectMode): FilterEngine? =
        when (FilterRegistry.getSdkType(filterName)) {
            SdkType.SENSE_AR -> SenseArFilterEngine(context, mode)
            SdkType.KAPI, SdkType.LUT -> KApiFilterEngine(context, mode)
            null -> null
        }

    /**
     * Reads the first .cube or .png entry of the archive.
     */
    fun parseLzip(stream: InputStream, request: LutKey2): LutKey? {
        val zip = ZipInputStream(stream)
        while (true) {
            val entry = zip.nextEntry ?: return null
            // Directories and hidden entries (last path part starting with a dot) are skipped; the
            // zip stream sits at the current entry, so parse reads only that entry's bytes.
            if (entry.isDirectory || entry.name.substringAfterLast('/').startsWith(".")) continue
            val format = LutFormat.fromPath(entry.name)
            // A nested archive entry is skipped as well; the first entry of any other format, as
            // LutFormat.fromPath reports it, ends the walk.
            if (format != LutFormat.LZIP) {
                return parse(zip, format, request)
            }
        }
    }

    fun parse(stream: InputStream, format: LutFormat, request: LutKey2): LutKey? =
        if (format == LutFormat.PNG) parsePng(stream, request) else parseCube(stream, request)

    /**
     * .cube text: "LUT_3D_SIZE n" and n^3 "r g b" rows, red changing fastest.
     */
    private fun parseCube(stream: InputStream, request: LutKey2): LutKey? {
        var size = 0
        var title = ""
        var data: FloatArray? = null
        var index = 0
        stream.bufferedReader().forEachLine { raw ->
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) return@forEachLine
            val parts = line.split(Regex("\\s+"))
            when {
                parts[0] == "TITLE" -> title = line.substringAfter("TITLE").trim().trim('"')
                parts[0] == "LUT_3D_SIZE" -> {
                    // The table is allocated only when the size line appears, so data rows before
                    // it are dropped by the null check below; size 33 gives 33*33*33*3 = 107811
                    // floats.
                    size = parts[1].toInt()
                    data = FloatArray(size * size * size * 3)
                }
                // Data rows are recognised by a leading digit, minus sign or dot; other keyword
                // lines fall through without effect.
                parts[0][0].isDigit() || parts[0][0] == '-' || parts[0][0] == '.' -> {
                    val values = data ?: return@forEachLine
                    // Rows with fewer than three values, or rows past the end of the table, are
                    // ignored rather than failing the parse.
                    if (parts.size >= 3 && index + 3 <= values.size) {
                        for (c in 0 until 3) values[index++] = parts[c].toFloat()
                    }
                }
            }
        }
        val values = data ?: return null
        // A file with fewer rows than size³ is rejected.
        if (index != values.size) return null
        return LutKey(request, size, values, LutState.READY, mapOf("title" to title))
    }

    /**
     * A square image of tiles, one n x n tile per blue level, laid out row by row.
     */
    private fun parsePng(stream: InputStream, request: LutKey2): LutKey? {
        val bitmap = BitmapFactory.decodeStream(stream) ?: return null
        val width = bitmap.width
        // The side n is the cube root of the pixel count: a 512x512 image has 262144 pixels, so n
        // = 64, with 512 / 64 = 8 tiles per row.
        val size = cbrt((width * bitmap.height).toDouble()).roundToInt()
        if (size <= 0 || size * size * size != width * bitmap.height) return null
        val tilesPerRow = width / size
        val pixels = IntArray(width * bitmap.height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.height)
        bitmap.recycle()
        val values = FloatArray(size * size * size * 3)
        var index = 0
        for (b in 0 until size) {
            // Blue level b sits in tile column b % tilesPerRow and tile row b / tilesPerRow; with
            // n = 64 and 8 tiles per row, b = 10 starts at x 128, y 64.
            val tileX = (b % tilesPerRow) * size
            val tileY = (b / tilesPerRow) * size
            for (g in 0 until size) {
                for (r in 0 until size) {
                    val color = pixels[(tileY + g) * width + tileX + r]
                    // Each channel is taken from the packed ARGB int and scaled to 0..1; alpha is
                    // dropped.
                    values[index++] = ((color shr 16) and 0xFF) / 255f
                    values[index++] = ((color shr 8) and 0xFF) / 255f
                    values[index++] = (color and 0xFF) / 255f
                }
            }
        }
        return LutKey(request, size, values, LutState.READY, mapOf("width" to width))
    }
}
