/*
 * Collects small helpers for building strings, combining hashes, logging through ZLogger and
 * building OTA and camera surface objects. They share no state: each works only on its arguments,
 * though several change and return the StringBuilder or list they are given.
 */
@file:JvmName("DfuUtils")

package dfu.util

import android.net.Uri
import androidx.camera.core.impl.SurfaceCombination
import androidx.camera.core.impl.SurfaceConfig
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.DfuConstants
import com.realsil.sdk.dfu.DfuException
import com.realsil.sdk.dfu.exception.OtaException
import com.realsil.sdk.dfu.image.BinIndicator
import com.realsil.sdk.dfu.model.OtaModeInfo
import java.util.ArrayList
import java.util.UUID
import kotlin.reflect.KClass
import kotlin.jvm.internal.Intrinsics

/**
 * The offset counts from the end, so 1 gives the last element; 0, or anything above size, throws
 * IndexOutOfBoundsException.
 */
fun getFromEnd(offset: Int, list: List<*>): Any? = list[list.size - offset]

/**
 * Example: v=10, diff=4, scale=2, pivot=1 gives (10-4)*2+1=13.
 */
fun scaleOffset(v: Float, diff: Float, scale: Float, pivot: Float): Float = (v - diff) * scale + pivot

/**
 * Float hashing uses the bit pattern, so 0.0f and -0.0f give different results.
 */
fun hashCombineFloat(v: Float, seed: Int, prime: Int): Int = (seed + v.hashCode()) * prime

/**
 * Example: v=3, seed=1, prime=31 gives (1+3)*31=124; Int arithmetic wraps on overflow.
 */
fun hashCombineInt(v: Int, seed: Int, prime: Int): Int = (seed + v.hashCode()) * prime

/**
 * Long.hashCode XORs the high and low 32 bits, so the result fits the Int seed.
 */
fun hashCombineLong(v: Long, seed: Int, prime: Int): Int = (seed + v.hashCode()) * prime

/**
 * Unlike the others, the seed comes first here; true hashes to 1231 and false to 1237.
 */
fun hashCombineBoolean(v: Int, prime: Int, addend: Boolean): Int = (v + addend.hashCode()) * prime

/**
 * Throws NullPointerException naming paramName if type is null; otherwise compares type with the
 * KClass of clazz.
 */
fun matchesClass(type: KClass<*>, paramName: String, clazz: Class<*>): Boolean {
    Intrinsics.checkNotNullParameter(type, paramName)
    return type.equals(clazz.kotlin)
}

/**
 * The formatted text goes only to the warning log, while the exception carries message.
 */
fun warnAndCreateOtaException(format: String, args: Array<Any?>, message: String, errorCode: Int): OtaException {
    ZLogger.w(String.format(format, *args))
    return OtaException(message, errorCode)
}

fun addOtaModeInfo(otaMode: Int, modeSupportedList: MutableList<OtaModeInfo>) {
    modeSupportedList.add(OtaModeInfo(otaMode))
}

fun concatInt(value: Int, prefix: String): String =
    StringBuilder(prefix).append(value).toString()

fun concatIntWithSuffix(value: Int, prefix: String, suffix: String): String =
    StringBuilder(prefix).append(value).append(suffix).toString()

fun appendFloatChar(builder: StringBuilder, value: Float, suffix: Char): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendIntChar(builder: StringBuilder, value: Int, suffix: Char): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendLongString(builder: StringBuilder, value: Long, suffix: String): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

/**
 * Although suffix is taken before value, value is appended first, so ("x", 5) on a builder holding
 * "a" yields "a5x".
 */
fun appendStringInt(builder: StringBuilder, suffix: String, value: Int): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendBoolChar(builder: StringBuilder, value: Boolean, suffix: Char): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendBoolString(builder: StringBuilder, value: Boolean, suffix: String): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

/**
 * The UUID is appended to the caller's builder, which keeps it afterwards; enabled is passed
 * straight to ZLogger.d.
 */
fun logUuidDebug(uuid: UUID, builder: StringBuilder, enabled: Boolean) {
    builder.append(uuid.toString())
    ZLogger.d(enabled, builder.toString())
}

fun logUuidVerbose(uuid: UUID, builder: StringBuilder) {
    builder.append(uuid.toString())
    ZLogger.v(builder.toString())
}

fun logUuidWarning(uuid: UUID, builder: StringBuilder) {
    builder.append(uuid.toString())
    ZLogger.w(builder.toString())
}

fun logDebugInt(builder: StringBuilder, value: Int) {
    builder.append(value)
    ZLogger.d(builder.toString())
}

fun logVerboseBool(prefix: String, value: Boolean, enabled: Boolean) = ZLogger.v(enabled, StringBuilder(prefix).append(value).toString())

fun logVerboseInt(builder: StringBuilder, value: Int) {
    builder.append(value)
    ZLogger.v(builder.toString())
}

fun startIntBuilder(value: Int, prefix: String, suffix: String): StringBuilder = StringBuilder(prefix).append(value).append(suffix)

/**
 * Example: ("-", 1, 2, ":", 3) builds "1-2:3".
 */
fun buildIntSequence(separator: String, value: Int, value2: Int, separator2: String, value3: Int): StringBuilder = StringBuilder().append(value).append(separator).append(value2).append(separator2).append(value3)

fun concatStrings(first: String, second: String, third: String): StringBuilder = StringBuilder(first).append(second).append(third)

fun concatFloats(prefix: String, first: Float, separator: String, second: Float, suffix: String): String = StringBuilder(prefix).append(first).append(separator).append(second).append(suffix).toString()

fun concatUri(msg: String, uri: Uri): String = StringBuilder(msg).append(uri).toString()

/**
 * Logs the parsed state, the separator and the exception text as one warning, and returns the
 * exception's error code.
 */
fun appendOtaError(state: Int, builder: StringBuilder, separator: String, exception: DfuException): Int {
    builder.append(DfuConstants.parseOtaState(state))
    builder.append(separator)
    builder.append(exception.toString())
    ZLogger.w(builder.toString())
    return exception.getErrCode()
}

/**
 * Adds surfaceConfig to combination, appends finished to the list, and returns a new empty
 * SurfaceCombination for the next round.
 */
fun addCombination(combination: SurfaceCombination, surfaceConfig: SurfaceConfig, combinationList: ArrayList<SurfaceCombination>, finished: SurfaceCombination): SurfaceCombination {
    combination.addSurfaceConfig(surfaceConfig)
    combinationList.add(finished)
    return SurfaceCombination()
}

/**
 * All three flags are set on the same builder, which is returned for further chaining.
 */
fun configureBinIndicator(builder: BinIndicator.Builder, otaSupported: Boolean, commonImage: Boolean, bankSupported: Boolean): BinIndicator.Builder = builder.otaSupported(otaSupported).commonImage(commonImage).bankSupported(bankSupported)
