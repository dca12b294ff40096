/*
 * Collects stateless helpers used across the app: lifecycle checks before touching an Activity or
 * adding a Fragment, null-aware comparison, progression and MIME calculations, a line-based codec
 * that stores HTTP response metadata through okio, and a device check that picks a live-photo save
 * format. writeResponse and readResponse must stay in step, because the reader consumes exactly
 * the lines the writer emits, in the same order. The abstract members are a separate contract of
 * atomic field operations on futures, which subclasses implement.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.webkit.MimeTypeMap

import androidx.fragment.app.FragmentActivity

import app.concurrent.ExecutionListener
import app.concurrent.Waiter
import app.device.DeviceModelDetector
import app.livephoto2.LivePhotoSavePolicy

import com.google.common.util.concurrent.AbstractFuture
import com.melravel.reefcolor.WebViewActivity
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoDeviceBrand
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoSaveFormat

import kotlinx.serialization.encoding.CompositeDecoder
import okio.BufferedSink as DataWriter
import okio.BufferedSource as DataReader

import java.util.ArrayList
import java.util.Locale

import limits.SignBounds
import coil3.annotation.InternalCoilApi
import coil3.util.MimeTypeMap as MimeTypes
import polymorphic.SubtypeErrors
import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.internal.AbstractPolymorphicSerializer

/**
 * Abstract only so that subclasses can supply the future field operations declared at the bottom;
 * every helper lives in the companion and needs no instance.
 */
abstract class AppUtils {
    companion object {
        /**
         * Global, mutable and nullable, so any reader has to handle null until some caller assigns
         * it.
         */
        var prefs: SharedPreferences? = null
        /**
         * Returns false only when an Activity can be reached and is finishing or destroyed; any
         * other context counts as alive.
         */
        fun isContextAlive(context: Context): Boolean {
            // Activity is itself a ContextWrapper, so the Activity branch must come first or an
            // Activity would be judged by its base context.
            val activity = when (context) {
                is Activity -> context
                is ContextWrapper -> context.baseContext as? Activity ?: return true
                else -> return true
            }
            return !isActivityFinished(activity)
        }
        fun isActivityFinished(activity: Activity?): Boolean {
            // A null activity is treated like a finished one, so callers skip work instead of
            // dereferencing it.
            if (activity == null) return true
            return activity.isFinishing || activity.isDestroyed
        }

        /**
         * Refuses when the activity is finishing or destroyed, or when a fragment with this tag is
         * already attached, which prevents duplicate fragments.
         */
        fun canAddFragment(activity: FragmentActivity, tag: String): Boolean {
            if (isActivityFinished(activity)) {
                return false
            } else {
                return activity.supportFragmentManager.findFragmentByTag(tag) == null
            }
        }

        fun compareNullable(a: Comparable<Any?>?, b: Comparable<Any?>?): Int =
            when {
                // same reference, including both null
                a === b -> 0
                // null is less than non-null
                a == null -> -1
                // non-null is greater than null
                b == null -> 1
                else -> a.compareTo(b)
            }

        /**
         * Only the upper bound is checked; toIndex equal to size is accepted because it is an
         * exclusive end.
         */
        fun checkRangeOrder(toIndex: Int, size: Int) {
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
        }

        fun equalsNullable(a: Any?, b: Any?): Boolean {
            // The identity test catches both-null and same-object cases first; after that a null a
            // is never equal, and otherwise equals decides.
            return a === b || a != null && a == b
        }

        @OptIn(InternalSerializationApi::class)
        @Suppress("UNCHECKED_CAST")
        fun findSerializer(
            classSerializer: AbstractPolymorphicSerializer<*>,
            decoder: CompositeDecoder,
            className: String?
        ): DeserializationStrategy<*> {
            // The base class and module together decide which subclass serializer matches the
            // class name read from the input.
            val module = decoder.serializersModule
            val baseClass = classSerializer.baseClass
            // getPolymorphic tries the named serializer first, then the module's default callback.
            val fromPolymorphic = module.getPolymorphic(baseClass as KClass<Any>, className)
            if (fromPolymorphic != null) return fromPolymorphic else SubtypeErrors.throwSubtypeNotRegistered(
                className,
                baseClass
            )
        }

        /**
         * Maps any input to one of two SignBounds constants: NEGATIVE when the input is below
         * zero, POSITIVE otherwise, zero included.
         */
        fun sanitizeLong(start: Long): Long {
            var start = start
            if (start < 0) {
                start = SignBounds.NEGATIVE
            } else {
                start = SignBounds.POSITIVE
            }
            return start
        }

        /**
         * Computes the last element a stepped progression actually reaches, which can fall short
         * of endInclusive. For example, start 0, end 10, step 3 gives 10 - (1 - 0).mod(3) = 9, the
         * last of 0, 3, 6, 9.
         */
        fun lastProgressionValue(
            start: Int,
            endInclusive: Int,
            step: Int
        ): Int {
            if (step > 0) {
                // When start is not below the end, the end is returned unchanged; this covers
                // single-element and empty ranges.
                return if (start < endInclusive) endInclusive - (endInclusive.mod(step) - start.mod(step)).mod(step) else endInclusive
            }
            if (step < 0) {
                // Mirror case: start 10, end 0, step -3 gives 0 + (1 - 0).mod(3) = 1, matching 10,
                // 7, 4, 1.
                return if (start > endInclusive) endInclusive + (start.mod(-step) - endInclusive.mod(-step)).mod(-step) else endInclusive
            } else {
                throw IllegalArgumentException("Step is zero.")
            }
        }

        /**
         * The block runs lazily: each next() call resumes it until it yields the next element.
         */
        fun <T> newRef(e: suspend SequenceScope<T>.() -> Unit): Iterator<T> = iterator(e)

        @OptIn(InternalCoilApi::class)
        fun getMimeType(url: String?): String? {
            // Handle null or blank gracefully
            if (url.isNullOrBlank()) return null

            // Strip off fragment and query
            val withoutFragment = url.substringBefore('#', missingDelimiterValue = url)
            // The fragment is removed first, so a question mark inside a fragment cannot cut the
            // path short.
            val withoutQuery = withoutFragment.substringBefore('?', missingDelimiterValue = withoutFragment)

            // Get the file name portion and extract extension
            val fileName = withoutQuery.substringAfterLast('/', missingDelimiterValue = withoutQuery)
            // A file name with no dot yields an empty extension and so null;
            // "dir/Photo.JPG?s=1#top" yields "JPG".
            val ext = fileName.substringAfterLast('.', missingDelimiterValue = "")

            if (ext.isBlank()) return null

            // Lowercasing lets "JPG" and "jpg" resolve to the same entry in both lookup tables.
            val extLower = ext.lowercase()

            // Known mappings take precedence
            val known = MimeTypes.getMimeTypeFromExtension(extLower)
            if (known != null) return known

            // Fallback to Android's mapping
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extLower)
        }
        /**
         * Reads the status code, sent time, received time and header count, one per line, then
         * that many "name:value" lines. Each read throws if a line is missing its newline, and
         * toInt or toLong throw on non-numeric text.
         */
        fun readResponse(source: DataReader): HttpResponse {
            val code = source.readUtf8LineStrict(Long.MAX_VALUE).toInt()
            val sentAt = source.readUtf8LineStrict(Long.MAX_VALUE).toLong()
            val receivedAt = source.readUtf8LineStrict(Long.MAX_VALUE).toLong()
            val headers = mutableMapOf<String, MutableList<String>>()
            val headersLen = source.readUtf8LineStrict(Long.MAX_VALUE).toInt()
            repeat(headersLen) {
                val line = source.readUtf8LineStrict(Long.MAX_VALUE)
                val index = line.indexOf(':')
                require(index != -1) { "Unexpected header: $line" }
                // Names are trimmed and lowercased, so "Content-Type" and "content-type " merge
                // into one list; values keep their leading spaces exactly as stored.
                val key = line.substring(0, index).trim()
                val value = line.substring(index + 1)
                val values = headers.getOrPut(key.lowercase(Locale.ROOT)) { mutableListOf() }
                values.add(value)
            }
            // Only metadata is restored; the two trailing arguments stay null because nothing in
            // this format carries them.
            return HttpResponse(
                code = code,
                sentAt = sentAt,
                receivedAt = receivedAt,
                headers = NetworkHeaders(headers.toMap()),
                null,
                null,
            )
        }

        /**
         * Emits the same line sequence that readResponse consumes, each number in decimal and
         * followed by a newline.
         */
        fun writeResponse(response: HttpResponse, sink: DataWriter) {
            sink.writeDecimalLong(response.code.toLong())
            sink.writeByte('\n'.toInt())
            sink.writeDecimalLong(response.sentAt)
            sink.writeByte('\n'.toInt())
            sink.writeDecimalLong(response.receivedAt)
            sink.writeByte('\n'.toInt())
            val headers = response.headers.data
            // The count is the total number of values, not of names, because every value gets its
            // own line; for example, two Set-Cookie values plus one Date value make 3.
            sink.writeDecimalLong(headers.entries.sumOf { it.value.size }.toLong())
            sink.writeByte('\n'.toInt())
            for ((key, values) in headers) {
                for (value in values) {
                    sink.writeUtf8(key)
                    sink.writeUtf8(":")
                    sink.writeUtf8(value)
                    sink.writeByte('\n'.toInt())
                }
            }
        }

        /**
         * Inspects [Build.BRAND], [Build.MANUFACTURER], and [Build.MODEL] to produce a
         * [LivePhotoSavePolicy].
         */
        fun detectDeviceInfo(): LivePhotoSavePolicy {
            // The first matching branch wins, so a device that passes several checks takes the
            // earliest brand; the inline BRAND and MANUFACTURER substring test runs before the
            // last isBrand check.
            val brand = when {
                DeviceModelDetector.isBrand("samsung") -> LivePhotoDeviceBrand.SAMSUNG
                DeviceModelDetector.isGoogleDevice() -> LivePhotoDeviceBrand.GOOGLE
                DeviceModelDetector.isBrand("xiaomi") -> LivePhotoDeviceBrand.XIAOMI
                DeviceModelDetector.isOppoFamily() -> LivePhotoDeviceBrand.OPPO
                DeviceModelDetector.isVivoDevice() -> LivePhotoDeviceBrand.VIVO
                Build.BRAND.orEmpty().contains("honor", ignoreCase = true) ||
                    Build.MANUFACTURER.orEmpty().contains("honor", ignoreCase = true) -> LivePhotoDeviceBrand.HONOR
                DeviceModelDetector.isBrand("huawei") -> LivePhotoDeviceBrand.HUAWEI
                else -> LivePhotoDeviceBrand.UNKNOWN
            }
            // Reflection reaches the hidden SystemProperties.get(key, default); any failure
            // (missing class or method, a non-string result) becomes null, and a blank value is
            // also turned into null.
            val vivoflag: String? = if (brand == LivePhotoDeviceBrand.VIVO) {
                runCatching {
                    Class.forName("android.os.SystemProperties")
                        .getMethod("get", String::class.java, String::class.java)
                        .invoke(null, "ro.vivo.camera.livephoto.support", "") as? String
                }.getOrNull()?.trim()?.takeIf { it.isNotBlank() }
            } else {
                null
            }
            val recommendedFormat = when (brand) {
                LivePhotoDeviceBrand.SAMSUNG,
                LivePhotoDeviceBrand.GOOGLE,
                LivePhotoDeviceBrand.XIAOMI -> LivePhotoSaveFormat.MOTION_PHOTO
                LivePhotoDeviceBrand.OPPO -> LivePhotoSaveFormat.OPPO_PRIVATE
                LivePhotoDeviceBrand.VIVO -> {
                    // Only the exact value "1" selects the first format; any other value, or no
                    // value at all, selects VIVO_PRIVATE2.
                    if (vivoflag == "1") LivePhotoSaveFormat.VIVO_PRIVATE else LivePhotoSaveFormat.VIVO_PRIVATE2
                }
                LivePhotoDeviceBrand.HUAWEI,
                LivePhotoDeviceBrand.HONOR -> LivePhotoSaveFormat.HUAWEI_HONOR_PRIVATE
                LivePhotoDeviceBrand.UNKNOWN -> LivePhotoSaveFormat.MOTION_PHOTO
            }
            // The property detail is appended to the reason only when a value was read, so other
            // brands get a shorter string.
            val vivoDetail = vivoflag?.let { " ro.vivo.camera.livephoto.support=$it" }.orEmpty()
            return LivePhotoSavePolicy(
                deviceBrand = brand,
                saveFormat = recommendedFormat,
                reason = "brand=${brand.name.lowercase()} manufacturer=${Build.MANUFACTURER} model=${Build.MODEL}$vivoDetail",
            )
        }

        /**
         * The extras keys "URL" and "KEY_TITLE" must match what WebViewActivity reads.
         */
        fun openWebView(context: Context, url: String, title: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("URL", url)
            intent.putExtra("KEY_TITLE", title)
            context.startActivity(intent)
        }
    }

    /**
     * Subclasses supply the field writes and compare-and-set steps on AbstractFuture waiters, listeners and
     * values.
     */
    abstract fun setNextWaiter(waiter: Waiter?, newValue: Waiter?)
    abstract fun setWaiterThread(waiter: Waiter?, newValue: Thread?)
    abstract fun compareAndSetWaiters(future: AbstractFuture<*>?, expect: Waiter?, update: Waiter?): Boolean
    abstract fun compareAndSetListeners(
        future: AbstractFuture<*>?,
        expect: ExecutionListener?,
        update: ExecutionListener?
    ): Boolean

    abstract fun compareAndSetValue(future: AbstractFuture<*>?, expect: Any?, update: Any?): Boolean
    abstract fun releaseWaiters(waiters: ArrayList<Waiter>?, filterInThread: Boolean)
    abstract fun getWaiters(future: AbstractFuture<*>?): Waiter?
    abstract fun getListeners(future: AbstractFuture<*>?): ExecutionListener?
}
