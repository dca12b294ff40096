/*
 * Gathers several helpers in one class: media extractor and metadata retriever sources read from a
 * ByteBuffer, a Glide URI loader built on the GlideUrl-to-InputStream loader, a LutManager lookup,
 * and static decoders that turn Base64, hex or UTF-8 text into okio ByteStrings. The instance
 * methods keep no state of their own, and getInstance creates the shared instance lazily.
 * decodeBase64 signals malformed input by returning null, while decodeHex throws on an odd length.
 */
package app.common

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import checks.RangeChecks
import com.melravel.reefcolor.filter.LutManager
import decoder.ByteBufferDataSource
import decoder.CacheKeyProvider
import decoder.ResourceEncoder
import hex.HexDigits
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.UrlUriLoader
import loader.ResourceTransformer
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import okio.ByteString.Companion.toByteString
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import transform.Transformer
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer

class ByteStringCodec : ResourceEncoder, ResourceTransformer, CacheKeyProvider, Transformer {

    override fun recycle(pool: BitmapPool, value: Bitmap) {
    }

    override fun build(multiModelLoaderFactory: MultiModelLoaderFactory): ModelLoader<*, *> {
        // The URI loader delegates to the loader that the factory builds for GlideUrl models and
        // InputStream data.
        return UrlUriLoader(multiModelLoaderFactory.build(GlideUrl::class.java, InputStream::class.java))
    }

    fun getFilter(context: Context): LutManager = LutManager.getInstance(context)

    @Throws(IOException::class)
    override fun setExtractorSource(extractor: MediaExtractor, source: Any) {
        // The source must be a ByteBuffer; any other type fails the cast with ClassCastException.
        val buffer = source as ByteBuffer
        extractor.setDataSource(ByteBufferDataSource(buffer))
    }

    override fun release() {
    }

    override fun setRetrieverSource(retriever: MediaMetadataRetriever, source: Any) {
        val buffer = source as ByteBuffer
        retriever.setDataSource(ByteBufferDataSource(buffer))
    }

    companion object {
        @JvmField
        var instance: ByteStringCodec? = null

        @JvmStatic
        fun decodeBase64(s: String): ByteString? {
            // Trailing padding and whitespace carry no data.
            var limit = s.length
            while (limit > 0) {
                val c = s[limit - 1]
                if (c != '=' && c != '\n' && c != '\r' && c != ' ' && c != '\t') {
                    break
                }
                limit--
            }
            // Whitespace inside the text still counts toward limit, so the capacity can be larger
            // than the output; with limit 8 it is 6 bytes.
            val capacity = (limit * 6L / 8L).toInt()
            var out = ByteArray(capacity)
            var outCount = 0
            var inCount = 0
            var word = 0
            var pos = 0
            while (pos < limit) {
                val c = s[pos]
                val bits = when {
                    c in 'A'..'Z' -> c.code - 65
                    c in 'a'..'z' -> c.code - 71
                    c in '0'..'9' -> c.code + 4
                    // Both the standard and the URL-safe alphabets are accepted, so '+' and '-'
                    // both map to 62, and '/' and '_' both map to 63.
                    c == '+' || c == '-' -> 62
                    c == '/' || c == '_' -> 63
                    c == '\n' || c == '\r' || c == ' ' || c == '\t' -> {
                        pos++
                        continue
                    }
                    else -> return null
                }
                // word keeps the latest 6-bit groups; after four characters its low 24 bits hold
                // three whole bytes.
                word = bits or (word shl 6)
                inCount++
                // Every four characters complete three bytes.
                if (inCount % 4 == 0) {
                    out[outCount++] = (word shr 16).toByte()
                    out[outCount++] = (word shr 8).toByte()
                    out[outCount++] = word.toByte()
                }
                pos++
            }
            when (inCount % 4) {
                // A single leftover character cannot encode a whole byte.
                1 -> return null
                // "QQ==" trims to "QQ": word is 16 shl 6 or 16, which is 1040, and 1040 shl 12 shr
                // 16 gives the single byte 65.
                2 -> out[outCount++] = (word shl 12 shr 16).toByte()
                3 -> {
                    // Three characters carry 18 bits; shifting by 6 moves them into the top 18 of
                    // 24 bits, so the two high bytes are the data.
                    val shifted = word shl 6
                    out[outCount++] = (shifted shr 16).toByte()
                    out[outCount++] = (shifted shr 8).toByte()
                }
            }
            // The array is trimmed only when skipped whitespace or a partial final group left
            // capacity unused.
            if (outCount != capacity) {
                out = out.copyOf(outCount)
            }
            return out.toByteString()
        }

        @JvmStatic
        fun decodeHex(s: String): ByteString {
            // An odd length throws IllegalArgumentException instead of returning a partial result.
            require(s.length % 2 == 0) { "Unexpected hex string: $s" }
            val result = ByteArray(s.length / 2)
            for (i in result.indices) {
                // The first character of each pair is the high nibble; for "1f" the result is 1
                // shl 4 plus 15, which is 31.
                val high = HexDigits.decodeDigit(s[i * 2]) shl 4
                result[i] = (HexDigits.decodeDigit(s[i * 2 + 1]) + high).toByte()
            }
            return result.toByteString()
        }

        @JvmStatic
        fun encodeUtf8(s: String): ByteString {
            return s.encodeUtf8()
        }

        @JvmStatic
        fun getInstance(): ByteStringCodec {
            if (instance == null) {
                // The second check inside the lock keeps a thread that waited on the lock from
                // replacing an instance that another thread has already set.
                synchronized(ByteStringCodec::class.java) {
                    if (instance == null) {
                        instance = ByteStringCodec()
                    }
                }
            }
            return instance!!
        }

        @JvmStatic
        fun of(data: ByteArray): ByteString {
            val length = data.size
            RangeChecks.checkOffsetAndCount(data.size, 0, length)
            // The bytes are copied, so later changes to data do not reach the returned ByteString.
            return data.copyOfRange(0, length).toByteString()
        }
    }
}
