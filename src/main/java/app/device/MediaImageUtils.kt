/*
 * Collects unrelated helpers in one singleton: Bluetooth device lookup, asset copying, percent
 * mapping, app locale handling, gated logging, JSON pretty-printing, bitmap cropping and
 * filtering, MediaStore saving and EXIF writing. processBitmapToRgba converts without filtering
 * for names FilterRegistry.isOriginal accepts. Otherwise it tries a GpuPictureFilter (skipped for
 * "Dive"), falls back to applyCpuFilter with a helper from createCpuFilterHelper, and ends in
 * bitmapToRgbaBytes. Gallery saves insert a pending MediaStore row, write the data, then clear
 * IS_PENDING; compressWithExif and addExifMetadata both fill tags through writeExifAttributes.
 * Shared state: logEnabled gates every android.util.Log helper, zytcnEnvironmentCache memoises the
 * cgroup check, and the MMKV key "selected_language" links the three locale methods.
 */
package app.device

import android.Manifest
import android.annotation.SuppressLint
import android.app.LocaleManager
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.LocaleList
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.util.Size
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.melravel.reefcolor.AppUtils
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.model.entity.DeviceInfo
import com.melravel.reefcolor.utils.AppLanguage
import com.melravel.reefcolor.utils.EffectMode
import com.tencent.mmkv.MMKV
import app.camera3.ImageInfo
import app.ui.callbacks.FilterRegistry
import app.logging.RenderRegistry
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The MissingPermission lint check is off for the whole object, so permission checks are only as
 * strong as the runtime calls to hasBluetoothPermissions made by the bonded-device methods.
 */
@SuppressLint("MissingPermission")
object MediaImageUtils {

    /**
     * Returns true only when both BLUETOOTH_SCAN and BLUETOOTH_CONNECT are granted; action is used
     * solely to label the warning logged when either is missing, so callers pass their own name to
     * tell log lines apart.
     */
    fun hasBluetoothPermissions(
        context: Context,
        action: String?,
    ): Boolean {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            RenderRegistry.helper.warn("BleHidConnectionUtils skip bondedDevices access: %s", action)
        }
        return granted
    }

    /**
     * Resolves a device in three steps, stopping at the first hit: the BluetoothDevice already
     * held by deviceInfo, then a bonded device whose address equals deviceInfo.address, then a
     * remote device built from that address by the adapter. A null deviceInfo, or a null or blank
     * address with no cached device, gives null.
     */
    fun findBluetoothDevice(context: Context, deviceInfo: DeviceInfo?): BluetoothDevice? {
        if (deviceInfo == null) {
            return null
        }

        deviceInfo.bluetoothDevice?.let { return it }
        // Blank addresses are treated like null, so a whitespace-only address never reaches the
        // bonded-device search or getRemoteDevice.
        val address = deviceInfo.address?.takeUnless { it.isBlank() } ?: return null
        listBondedDevices(context)
            .find { it.address == address }
            ?.let { return it }

        // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
        // Bluetooth hardware address; that case is mapped to null, as is a missing
        // BluetoothManager or adapter.
        return try {
            val adapter = (context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)
                ?.adapter
            adapter?.getRemoteDevice(address)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * Returns an empty list when permissions are missing, the adapter is absent or disabled, or
     * reading bondedDevices throws SecurityException; otherwise only bonded devices that pass the
     * DeviceRegistry.isAnyRemote check are kept.
     */
    fun listBondedDevices(context: Context): List<BluetoothDevice> {
        if (!hasBluetoothPermissions(context, "findBondedDevices")) {
            return emptyList()
        }

        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter ?: return emptyList()
        if (!adapter.isEnabled) {
            return emptyList()
        }

        return try {
            // Each bonded device is wrapped in a DeviceIdentity before the check, so the filter
            // decides on that wrapper rather than on the raw BluetoothDevice.
            adapter.bondedDevices.filter { device ->
                DeviceRegistry.isAnyRemote(DeviceIdentity(device))
            }
        } catch (e: SecurityException) {
            RenderRegistry.helper.warnWithThrowable(e, "BleHidConnectionUtils findBondedDevices failed without bluetooth permission")
            emptyList()
        }
    }

    /**
     * Copies an asset path to a filesystem path, recursing into asset folders. Returns false for
     * an empty outPath or when listing or opening an asset throws IOException. Write failures
     * inside copyStreamToFile are logged there and do not change the result, so true only means
     * every asset was opened.
     */
    fun copyAssetsDirectory(context: Context, assetsFilePath: String?, outPath: String?): Boolean {
        if (outPath.isNullOrEmpty()) {
            return false
        }
        // One trailing separator is removed so children can be joined with a single separator,
        // e.g. "/data/out/" becomes "/data/out".
        val targetPath = if (outPath.endsWith(File.separator)) {
            outPath.substring(0, outPath.length - 1)
        } else {
            outPath
        }
        // A null, empty or "/" asset path selects the assets root, which AssetManager lists with
        // an empty string.
        val assetsPath = if (assetsFilePath.isNullOrEmpty() || assetsFilePath == File.separator) {
            ""
        } else {
            assetsFilePath
        }
        val assetsPathWithoutLeadingSlash = if (assetsPath.endsWith(File.separator)) {
            assetsPath.substring(0, assetsPath.length - 1)
        } else {
            assetsPath
        }

        val assetManager = context.assets
        try {
            val targetFile = File(targetPath)
            if (!targetFile.exists()) {
                targetFile.mkdirs()
            }

            // AssetManager.list returns an empty array for a plain file, which is how this branch
            // tells a folder from a single file.
            val assetNames = assetManager.list(assetsPathWithoutLeadingSlash)!!
            if (assetNames.isNotEmpty()) {
                for (assetName in assetNames) {
                    val assetChildPath = if (TextUtils.isEmpty(assetsPathWithoutLeadingSlash)) {
                        assetName
                    } else {
                        assetsPathWithoutLeadingSlash + File.separator + assetName
                    }
                    val children = assetManager.list(assetChildPath)!!
                    // An entry that itself lists children is copied recursively into a matching
                    // subfolder; any entry with no children is opened and copied as a file.
                    if (!TextUtils.isEmpty(assetChildPath) && children.isNotEmpty()) {
                        copyAssetsDirectory(context, assetChildPath, targetPath + File.separator + assetName)
                    } else {
                        copyStreamToFile(assetManager.open(assetChildPath), targetPath + File.separator + assetName)
                    }
                }
            } else {
                // Single-file case: the output name comes from the last path segment. lastIndexOf
                // keeps the separator, so "a/b.png" yields "/b.png" and the join produces a
                // doubled separator.
                val fileName = if (assetsPathWithoutLeadingSlash.contains(File.separator)) {
                    assetsPathWithoutLeadingSlash.substring(
                        assetsPathWithoutLeadingSlash.lastIndexOf(File.separator),
                        assetsPathWithoutLeadingSlash.length,
                    )
                } else {
                    assetsPathWithoutLeadingSlash
                }
                copyStreamToFile(assetManager.open(assetsPathWithoutLeadingSlash), targetPath + File.separator + fileName)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // The directory tree may be partly copied when this returns false; files written
            // before the failure are left in place.
            return false
        }
        return true
    }

    /**
     * Replaces the file at outPath with the stream's contents and always closes the stream, even
     * when opening the output fails. IOExceptions, including FileNotFoundException for a missing
     * parent folder, are only printed, so the caller cannot tell success from failure.
     */
    fun copyStreamToFile(stream: InputStream, outPath: String) {
        val file = File(outPath)
        try {
            // An existing file is deleted first. If the delete fails, the exists check below skips
            // the write and the old file stays.
            if (file.exists()) {
                file.delete()
            }
            if (!file.exists()) {
                FileOutputStream(file).use { out ->
                    val buffer = ByteArray(max(stream.available(), DEFAULT_BUFFER_SIZE))

                    var data = 0
                    // read returns -1 at end of stream. Each chunk is written with its real
                    // length, so a short final read, e.g. 300 bytes into an 8192-byte buffer,
                    // writes only those 300 bytes.
                    while ((stream.read(buffer).also { data = it }) != -1) {
                        out.write(buffer, 0, data)
                    }
                    out.flush()
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // The input stream is always closed here, so the caller must not reuse it.
            try {
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Clamps to 0..20 and scales linearly to 0..100 with rounding, e.g. 7 gives 35 and 25 is
     * clamped to 20, giving 100.
     */
    fun map20ToPercent(value: Int): Int {
        val clampedValue = clampInt(value, 0, 20)
        val percent = clampInt(((clampedValue * 100f) / 20f).roundToInt(), 0, 100)
        return percent
    }

    /**
     * Clamps to 1..20 and maps 1 to 0 and 20 to 100 over 19 steps, e.g. 10 gives 9*100/19 = 47.37,
     * rounded to 47.
     */
    fun map1To20ToPercent(value: Int): Int {
        val clampedValue = clampInt(value, 1, 20)
        val percent = clampInt((((clampedValue - 1) * 100f) / 19f).roundToInt(), 0, 100)
        return percent
    }

    /**
     * Clamps to 0..200 and inverts, so 0 gives 100, 200 gives 0 and 50 gives 150*100/200 = 75.
     */
    fun mapInverse200ToPercent(value: Int): Int {
        val clampedValue = clampInt(value, 0, 200)
        val percent = clampInt((((200 - clampedValue) * 100f) / 200f).roundToInt(), 0, 100)
        return percent
    }

    /**
     * Index equals nibble value, so the output of bytesToHex is upper-case.
     */
    val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')

    /**
     * Returns null for a null or empty array, otherwise two upper-case hex characters per byte in
     * array order.
     */
    fun bytesToHex(bytes: ByteArray?): String? {
        if (bytes == null) return null
        val len = bytes.size
        if (len <= 0) return null
        val out = CharArray(len shl 1)
        var i = 0
        var j = 0
        while (i < len) {
            val v = bytes[i].toInt()
            // Signed bytes widen to negative ints, but masking each nibble with 0x0F keeps only
            // four bits; -1 gives 0x0FFFFFFF and 0x0F on the high shift, so the byte prints as
            // "FF".
            out[j++] = HEX_DIGITS[(v ushr 4) and 0x0F]
            out[j++] = HEX_DIGITS[v and 0x0F]
            i++
        }
        return String(out)
    }

    /**
     * Assumes minimum <= maximum; if not, the result is always maximum.
     */
    private fun clampInt(value: Int, minimum: Int, maximum: Int): Int {
        return min(max(value, minimum), maximum)
    }

    /**
     * Returns the language stored under "selected_language" in the default MMKV instance. It falls
     * back to AppLanguage.detectDeviceLanguage when MMKV throws, no tag is stored, or
     * findLanguageByCode does not recognise the stored tag.
     */
    fun getSelectedLanguage(): AppLanguage {
        // defaultMMKV throws if MMKV has not been initialised yet, so early callers still get the
        // device language instead of a crash.
        val kv = try {
            MMKV.defaultMMKV()
        } catch (e: Exception) {
            null
        }
        if (kv == null) {
            return AppLanguage.detectDeviceLanguage()
        }
        val tag = kv.getString("selected_language", null)
        return if (tag != null) AppLanguage.findLanguageByCode(tag) ?: AppLanguage.detectDeviceLanguage() else AppLanguage.detectDeviceLanguage()
    }

    /**
     * Below API 33 returns a context whose configuration uses the saved language; on API 33 and
     * later returns the context unchanged, since syncApplicationLocales only acts there.
     */
    fun wrapWithAppLocale(context: Context): Context {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context
        }
        val langCode = getSelectedLanguage().code
        // The code "zh-Hans" is mapped to language zh, country CN; every other code is passed to
        // Locale as a bare language.
        val locale = if (langCode == "zh-Hans") Locale("zh", "CN") else Locale(langCode)
        // Locale.setDefault changes the process-wide default, which also affects later
        // Locale.getDefault users such as the date formats in writeExifAttributes.
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    /**
     * On API 33 and later pushes the app language into LocaleManager; does nothing below API 33 or
     * when the service is missing.
     */
    fun syncApplicationLocales(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }
        val localeManager = context.getSystemService(LocaleManager::class.java) ?: return
        val kv = try {
            MMKV.defaultMMKV()
        } catch (e: Exception) {
            null
        }

        // A stored key wins. Even if its value is unrecognised, getSelectedLanguage falls back to
        // the device language and that code is applied, e.g. "zh-Hans" becomes tag "zh-CN".
        if (kv != null && kv.contains("selected_language")) {
            val configured = getSelectedLanguage().code
            val localeTag = if (configured == "zh-Hans") "zh-CN" else configured
            localeManager.applicationLocales = LocaleList.forLanguageTags(localeTag)
            return
        }

        // With no stored choice, a Chinese system locale forces "zh-CN". Any other system language
        // clears app locales, and only when some are set, so the app follows the system locale.
        val systemLocale = Resources.getSystem().configuration.locales[0]
        if (systemLocale.language == "zh") {
            localeManager.applicationLocales = LocaleList.forLanguageTags("zh-CN")
        } else if (!localeManager.applicationLocales.isEmpty) {
            localeManager.applicationLocales = LocaleList.getEmptyLocaleList()
        }
    }

    /**
     * Every log helper below prints only while logEnabled is true and turns a null message into an
     * empty string. The JvmName lets Java call this as MediaImageUtils.debug(...).
     */
    @JvmStatic @JvmName("debug")
    fun logDebug(message: String?) {
        if (logEnabled) {
            Log.d("LogUtil", message.orEmpty())
        }
    }

    @JvmStatic
    fun logDebugWithTag(tag: String?, message: String?) {
        if (logEnabled) {
            Log.d(tag, message.orEmpty())
        }
    }

    @JvmStatic
    fun logErrorWithTag(tag: String?, message: String?) {
        if (logEnabled) {
            Log.e(tag, message.orEmpty())
        }
    }

    /**
     * Same gating as the other helpers; the throwable's stack trace is attached to the error
     * entry.
     */
    fun logErrorWithThrowable(tag: String?, message: String?, tr: Throwable?) {
        if (logEnabled) {
            Log.e(tag, message.orEmpty(), tr)
        }
    }

    fun logWarningWithTag(tag: String?, message: String?) {
        if (logEnabled) {
            Log.w(tag, message.orEmpty())
        }
    }

    fun logInfo(tag: String?, message: String?) {
        if (logEnabled) {
            Log.i(tag, message.orEmpty())
        }
    }

    /**
     * Exposed to Java as MediaImageUtils.error(...); uses the fixed tag "LogUtil" like the debug
     * variant.
     */
    @JvmStatic @JvmName("error")
    fun logError(message: String?) {
        if (logEnabled) {
            Log.e("LogUtil", message.orEmpty())
        }
    }

    /**
     * Applies the same rules as listBondedDevices: permission, adapter and enabled checks, the
     * DeviceRegistry.isAnyRemote filter and an empty list on SecurityException. It differs only in
     * the label passed to the permission log and the warning text.
     */
    fun getAllPairedDevices(context: Context): List<BluetoothDevice> {
        if (!hasBluetoothPermissions(context, "getAllPairedExampleDevices")) {
            return emptyList()
        }

        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter ?: return emptyList()
        if (!adapter.isEnabled) {
            return emptyList()
        }

        return try {
            adapter.bondedDevices
                .filter { DeviceRegistry.isAnyRemote(DeviceIdentity(it)) }
                .toList()
        } catch (e: SecurityException) {
            RenderRegistry.helper.warnWithThrowable(e, "BleHidConnectionUtils getAllPairedExampleDevices failed without bluetooth permission")
            emptyList()
        }
    }

    /**
     * Pretty-prints JSON character by character with tab indentation and no parsing, so brackets
     * and commas inside string values also break lines. Example: {"a":1,"b":[2]} becomes {, then
     * tab "a":1, then tab "b":[, then two tabs 2, then tab ], then }, each on its own line.
     * Existing whitespace is kept and null or empty input gives "".
     */
    fun formatJson(json: String?): String {
        if (json.isNullOrEmpty()) {
            return ""
        } else {
            val formatted = StringBuilder()
            var last: Char = 0.toChar()
            var indent = 0
            for (current in json.toCharArray()) {
                when (current) {
                    '{', '[' -> {
                        formatted.append(current).append('\n')
                        indent++
                        addIndentBlank(formatted, indent)
                    }

                    '}', ']' -> {
                        formatted.append('\n')
                        indent--
                        addIndentBlank(formatted, indent)
                        formatted.append(current)
                    }

                    ',' -> {
                        formatted.append(current)
                        // A comma directly after a backslash stays inline, which keeps an escaped
                        // comma from splitting a line; no other escape handling exists.
                        if (last != '\\') {
                            formatted.append('\n')
                            addIndentBlank(formatted, indent)
                        }
                    }

                    else -> {
                        formatted.append(current)
                    }
                }

                last = current
            }

            return formatted.toString()
        }
    }

    /**
     * Appends one tab per level. Zero or negative indent, as after an unbalanced closing bracket,
     * appends nothing.
     */
    private fun addIndentBlank(sb: StringBuilder, indent: Int) {
        for (ix in 0..<indent) {
            sb.append('\t')
        }
    }

    /**
     * Defaults to false, so all android.util.Log output from this object is silent until something
     * sets it; JvmField exposes it to Java as a plain static field.
     */
    @JvmField var logEnabled: Boolean = false

    /**
     * Returns every line of /proc/self/cgroup reduced to the text after its first colon and
     * trimmed, each followed by a newline, e.g. "12:cpu:/bg" contributes "cpu:/bg". A line with no
     * colon is kept whole. Each value is also printed to standard output, and an unreadable file
     * throws IOException.
     */
    @SuppressLint("SdCardPath")
    @Throws(IOException::class)
    fun readCgroupContent(): String {
        var content = ""
        File("/proc/self/cgroup").bufferedReader(Charsets.UTF_8).useLines { lines ->
            for (line in lines) {
                val value = line.substringAfter(':').trim()
                content = content + value + "\n"
                println(value)
            }
        }
        return content
    }

    /**
     * Null means not yet determined; once the cgroup read succeeds it holds the result for the
     * rest of the process.
     */
    var zytcnEnvironmentCache: Boolean? = null

    /**
     * Reports whether the lower-cased cgroup text contains "isulad". On any throwable the result
     * is false and nothing is cached, so the next call reads the file again. There is no locking,
     * so concurrent first calls may each read the file.
     */
    fun isZytcnEnvironment(): Boolean {
        var result = false
        val cached = zytcnEnvironmentCache
        if (cached != null) {
            result = cached
        } else {
            try {
                val cgroupContent = readCgroupContent()
                result = cgroupContent.lowercase(Locale.ROOT).contains("isulad")
                zytcnEnvironmentCache = result
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        RenderRegistry.helper.debug("isZYTCNEnvironment $result")
        return result
    }

    /**
     * Reads the "license.lic" asset in one read sized by available() and decodes it as UTF-8.
     * Returns null when that single read returns fewer bytes than available() reported, or on
     * IOException.
     */
    fun readLicenseFile(context: Context): String? {
        try {
            context.assets.open("license.lic").use { inputStream ->
                val size: Int = inputStream.available()
                val buffer = ByteArray(size)

                val dataLength: Int = inputStream.read(buffer)
                if (dataLength == size) {
                    return String(buffer)
                }
                return null
            }
        } catch (e: IOException) {
            Log.e("FileUtils", Log.getStackTraceString(e))
            return null
        }
    }

    /**
     * Every line, including the last, is returned with a trailing "\n", so CRLF endings become LF.
     * Read errors are printed and the text read so far is returned; an unknown id makes
     * openRawResource throw before any reading.
     */
    fun readRawResource(id: Int, context: Context): String {
        // 获取Resources实例
        val resources = context.resources

        // 通过资源ID打开输入流
        val inputStream = resources.openRawResource(id)

        // 将输入流内容读取到字符串中
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))
        val stringBuilder = StringBuilder()
        try {
            // 遍历内容并将其添加到StringBuilder中
            var line: String? = null
            while (bufferedReader.readLine().also { line = it } != null) {
                stringBuilder.append(line).append("\n")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 关闭资源
        try {
            bufferedReader.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // 返回文件内容字符串
        return stringBuilder.toString()
    }

    // 预计算相机顶点坐标
    val VERTEX_COORDS: FloatArray = floatArrayOf(
        -1.0f, -1.0f,
        1.0f, -1.0f,
        -1.0f, 1.0f,
        1.0f, 1.0f
    )

    // 预计算纹理坐标
    val TEXTURE_COORDS: FloatArray = floatArrayOf(
        0.0f, 1.0f,
        1.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 0.0f
    )

    /**
     * Bitmap裁切到指定比例
     * 保持中心裁切，确保不变形
     *
     * @param bitmap 原始Bitmap
     * @param ratioIndex 比例索引
     * @return 裁切后的Bitmap
     */
    fun cropBitmapToRatio(bitmap: Bitmap, ratioIndex: Int): Bitmap {
        // Centre-crops to the ratio chosen by ratioIndex, with unknown indices using 3:4. Ratios
        // are short side over long side, so one index serves portrait and landscape alike. The
        // result may be the input itself (no crop needed, or an OutOfMemoryError or other
        // exception), so callers must not recycle the input assuming a new bitmap came back.
        val width = bitmap.width
        val height = bitmap.height
        val startTime = System.currentTimeMillis()

        RenderRegistry.helper.tag("ImageCropUtil")
        RenderRegistry.helper.debug("=== \u5f00\u59cbBitmap\u88c1\u5207 ===")
        RenderRegistry.helper.tag("ImageCropUtil")
        RenderRegistry.helper.debug("\u539f\u59cbBitmap\u5c3a\u5bf8: ${width}x${height}")

        // 根据ratioIndex确定目标比例
        val aspectRatio = when (ratioIndex) {
            0 -> 3f / 4f        // 3:4
            1 -> 9f / 16f       // 9:16
            2 -> 1f             // 1:1
            3 -> 24f / 65f      // 24:65
            4 -> 3f / 5f        // 3:5
            else -> 3f / 4f     // 默认3:4
        }

        // 计算当前Bitmap的比例
        val currentRatio = min(width, height).toFloat() / max(width, height).toFloat()

        // 如果比例已经接近目标比例，不进行裁切
        if (abs(currentRatio - aspectRatio) < 0.05f) {
            // Within 0.05 of the target the input is returned unchanged, e.g. 3000x4000 is 0.75
            // against a 0.75 target. By contrast 1080x1920 is 0.5625 and gets cropped for index 0.
            RenderRegistry.helper.tag("ImageCropUtil")
            RenderRegistry.helper.debug("Bitmap\u6bd4\u4f8b\u5df2\u63a5\u8fd1\u76ee\u6807\u6bd4\u4f8b\uff0c\u65e0\u9700\u88c1\u5207")
            return bitmap
        }

        // 计算裁切区域
        val cropRect = calculateCropRect(aspectRatio, width, height)

        // 内存检查 - 估算裁切后Bitmap的内存占用
        val estimatedMemory = cropRect.width() * cropRect.height() * 4 // 4字节/像素(ARGB_8888)
        // Free heap is the VM limit minus memory currently in use; the estimate above assumes 4
        // bytes per pixel. For a 1080x1440 crop that is 1080*1440*4 = 6,220,800 bytes.
        val availableMemory = Runtime.getRuntime().maxMemory() -
            (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())

        RenderRegistry.helper.tag("ImageCropUtil")
        RenderRegistry.helper.debug("Bitmap\u88c1\u5207\u5185\u5b58\u68c0\u67e5: \u9700\u8981${estimatedMemory / 1024 / 1024}MB, \u53ef\u7528${availableMemory / 1024 / 1024}MB")

        // When the crop needs more than 80% of free heap, the source is downscaled first.
        if (estimatedMemory > availableMemory * 0.8) { // 保留20%的安全边际
            RenderRegistry.helper.tag("ImageCropUtil")
            RenderRegistry.helper.warn("\u5185\u5b58\u4e0d\u8db3\uff0c\u5c1d\u8bd5\u7f29\u5c0fBitmap\u540e\u88c1\u5207")
            // 计算缩放比例，确保内存可控
            val scaleFactor = sqrt(availableMemory * 0.6 / estimatedMemory)
            // Pixel count scales with the square of the factor, so the square root aims the crop
            // at about 60% of free heap. With a 100 MB estimate and 100 MB free, the factor is
            // sqrt(0.6) = 0.775 and the crop needs about 60 MB.
            val newWidth = (width * scaleFactor).toInt()
            val newHeight = (height * scaleFactor).toInt()

            try {
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
                // 在缩放后的Bitmap上重新计算裁切区域
                val newCropRect = calculateCropRect(aspectRatio, newWidth, newHeight)
                val finalBitmap = Bitmap.createBitmap(
                    scaledBitmap,
                    newCropRect.left,
                    newCropRect.top,
                    newCropRect.width(),
                    newCropRect.height()
                )

                // 释放中间Bitmap
                if (scaledBitmap != bitmap) {
                    // createScaledBitmap can return the source itself when the size does not
                    // change, and the caller's bitmap must never be recycled here.
                    scaledBitmap.recycle()
                }

                RenderRegistry.helper.tag("ImageCropUtil")
                RenderRegistry.helper.debug("\u5185\u5b58\u4e0d\u8db3\u5904\u7406\u5b8c\u6210\uff0c\u6700\u7ec8Bitmap\u5c3a\u5bf8: ${finalBitmap.width}x${finalBitmap.height}")
                return finalBitmap
            } catch (e: OutOfMemoryError) {
                // Even the downscaled attempt ran out of memory, so the original is returned
                // without any crop.
                RenderRegistry.helper.tag("ImageCropUtil")
                RenderRegistry.helper.error("\u5373\u4f7f\u7f29\u653e\u540e\u4ecd\u7136\u5185\u5b58\u4e0d\u8db3\uff0c\u8fd4\u56de\u539f\u59cbBitmap")
                return bitmap
            }
        }

        // Normal path, with no downscaling: a plain sub-bitmap of the crop rectangle.
        return try {
            // 执行裁切
            val croppedBitmap = Bitmap.createBitmap(
                bitmap,
                cropRect.left,
                cropRect.top,
                cropRect.width(),
                cropRect.height()
            )

            RenderRegistry.helper.tag("ImageCropUtil")
            RenderRegistry.helper.debug("Bitmap\u88c1\u5207\u6210\u529f: ${croppedBitmap.width}x${croppedBitmap.height} cost: ${System.currentTimeMillis() - startTime}")
            RenderRegistry.helper.tag("ImageCropUtil")
            RenderRegistry.helper.debug("=== Bitmap\u88c1\u5207\u5b8c\u6210 ===")

            croppedBitmap
        } catch (e: OutOfMemoryError) {
            RenderRegistry.helper.tag("ImageCropUtil")
            RenderRegistry.helper.error("Bitmap\u88c1\u5207\u5185\u5b58\u4e0d\u8db3: ${e.message}")
            // 触发垃圾回收并返回原图
            System.gc()
            // The same uncropped input is returned after requesting a collection, so the caller
            // still holds a usable bitmap.
            bitmap
        } catch (e: Exception) {
            RenderRegistry.helper.tag("ImageCropUtil")
            RenderRegistry.helper.error("Bitmap\u88c1\u5207\u5931\u8d25: ${e.message}")
            bitmap
        }
    }

    /**
     * 计算裁切区域
     * 保持中心裁切
     *
     * @param targetRatio 目标比例
     * @param width 宽度
     * @param height 高度
     * @return 裁切区域
     */
    fun calculateCropRect(targetRatio: Float, width: Int, height: Int): Rect {
        // targetRatio is the short-over-long ratio. Landscape inputs use its inverse, and a square
        // input takes the portrait branch. The crop always keeps one full side and is centred on
        // the other axis; truncation by toInt can make the cut side one pixel short.
        val cropWidth: Int
        val cropHeight: Int

        // 根据横竖屏计算裁切区域
        if (width > height) {
            // 横屏
            val targetHorizontalRatio = 1f / targetRatio
            // Landscape example: 1920x1080 with 0.75 gives a target of 1.333. Since 1.778 > 1.333,
            // the height stays 1080, the width becomes 1440, and left is (1920 - 1440) / 2 = 240.
            if (width.toFloat() / height.toFloat() > targetHorizontalRatio) {
                // 需要裁切宽度
                cropHeight = height
                cropWidth = (height.toFloat() * targetHorizontalRatio).toInt()
            } else {
                // 需要裁切高度
                cropWidth = width
                cropHeight = (width.toFloat() / targetHorizontalRatio).toInt()
            }
        } else {
            // 竖屏
            if (width.toFloat() / height.toFloat() > targetRatio) {
                // 需要裁切宽度
                cropHeight = height
                // Portrait example: 1080x1920 with 0.75. Since 0.5625 is not above 0.75, the width
                // stays 1080, the height becomes 1080 / 0.75 = 1440, and top is (1920 - 1440) / 2
                // = 240.
                cropWidth = (height.toFloat() * targetRatio).toInt()
            } else {
                // 需要裁切高度
                cropWidth = width
                cropHeight = (width.toFloat() / targetRatio).toInt()
            }
        }

        // 计算中心裁切位置
        val left = (width - cropWidth) / 2
        val top = (height - cropHeight) / 2

        // Rect takes right and bottom edges, so width() and height() equal cropWidth and
        // cropHeight.
        return Rect(left, top, left + cropWidth, top + cropHeight)
    }

    /**
     * 计算输出尺寸
     * Polaroid滤镜按3:4（横屏4:3）中心裁切，其余保持原尺寸
     */
    fun getPolaroidSize(width: Int, height: Int, filterName: String?): Size {
        // Only the "Polaroid" name with positive sides is cropped. It predicts the size a 3:4
        // (landscape 4:3) centre crop would give, using the same rule and tolerance as
        // cropBitmapToRatio with index 0.
        if (filterName == "Polaroid" && width > 0 && height > 0) {
            var cropRect: Rect? = null
            if (width > 0 && height > 0) {
                val currentRatio = min(width, height).toFloat() / max(width, height)
                var targetRatio = 0.75f
                // Inputs already within 0.05 of 0.75 keep their size, e.g. 4000x3000 stays
                // 4000x3000.
                if (!(abs(currentRatio - 0.75f) < 0.05f)) {
                    if (width > height) {
                        // For landscape the ratio is compared as width over height, e.g. 1920x1080
                        // is 1.778 > 1.333, so the size becomes 1440x1080.
                        targetRatio = 4f / 3f
                    }
                    val cropWidth: Int
                    val cropHeight: Int
                    if (width.toFloat() / height.toFloat() > targetRatio) {
                        cropWidth = (height.toFloat() * targetRatio).toInt()
                        cropHeight = height
                    } else {
                        cropHeight = (width.toFloat() / targetRatio).toInt()
                        cropWidth = width
                    }
                    val left = (width - cropWidth) / 2
                    val top = (height - cropHeight) / 2
                    cropRect = Rect(left, top, cropWidth + left, cropHeight + top)
                }
            }
            if (cropRect == null) {
                return Size(width, height)
            }
            return Size(cropRect.width(), cropRect.height())
        }
        // Other filters, and Polaroid with a side that is not positive, return the input size with
        // negative sides clamped to 0.
        return Size(if (width < 0) 0 else width, if (height < 0) 0 else height)
    }

    /**
     * 从泛型父类中查找ViewBinding类型并创建实例
     */
    fun <VB : ViewBinding> createViewBinding(block: (Class<VB>) -> Any?, any: Any): VB {
        // Walks from the object's own class up its superclass chain and passes the first type
        // argument of the first parameterised supertype to block, which must build the binding
        // from that class. Throws IllegalArgumentException if no level yields one.
        var genericSuperclass = any.javaClass.genericSuperclass
        var superclass: Class<*>? = any.javaClass.superclass
        while (superclass != null) {
            if (genericSuperclass is ParameterizedType) {
                try {
                    // A first type argument that is not a Class, such as a type variable, fails
                    // the cast below with ClassCastException, and the search moves one level up.
                    val type = genericSuperclass.actualTypeArguments.firstOrNull()
                    if (type != null) {
                        @Suppress("UNCHECKED_CAST")
                        return block(type as Class<VB>) as VB
                    }
                } catch (e: NoSuchMethodException) {
                } catch (e: ClassCastException) {
                } catch (e: InvocationTargetException) {
                    // Exceptions thrown inside the binding's own code surface as the underlying
                    // cause rather than the reflection wrapper; NoSuchMethodException and
                    // ClassCastException only skip to the next level.
                    throw e.targetException
                }
            }
            // Generic superclass and raw superclass advance together so they stay one level apart;
            // the walk ends when the raw superclass passes Object.
            genericSuperclass = superclass.genericSuperclass
            superclass = superclass.superclass
        }
        throw IllegalArgumentException("\u6ca1\u6709\u627e\u5230ViewBinding\u6cdb\u578b")
    }

    // GPU滤镜处理相关方法

    /**
     * 对Bitmap应用滤镜并转为RGBA字节数组
     * 优先使用GPU，失败时回退到CPU
     */
    fun processBitmapToRgba(
        context: Context,
        bitmap: Bitmap,
        filterName: String,
        strength: Float,
        colorTemperature: Int
    ): ByteArray? {
        // The request is only used on the CPU path; the GPU path takes its arguments directly.
        val request = FilterRequest(context, bitmap, filterName, strength, colorTemperatureKelvin = colorTemperature)
        if (FilterRegistry.isOriginal(filterName)) {
            return bitmapToRgbaBytes(bitmap)
        }
        // "Dive" never tries the GPU and always goes to the CPU filter.
        if ("Dive" != filterName) {
            // A new GPU filter is created for each call and released in the finally block below,
            // so no GPU state outlives the call.
            val gpuFilter = GpuPictureFilter(context)
            val gpuResult: ByteArray? = try {
                if (!gpuFilter.initialized && !gpuFilter.initialize()) {
                    RenderRegistry.helper.tag("BitmapFilterProcessor")
                    RenderRegistry.helper.warn("GpuPictureFilter initialize failed for filter=$filterName")
                    null
                } else {
                    // The GPU path receives the colour temperature but not strength, which reaches
                    // only the CPU path through the request.
                    gpuFilter.render(bitmap, filterName, colorTemperature, bitmap.width, bitmap.height)
                }
            } catch (e: Exception) {
                RenderRegistry.helper.tag("BitmapFilterProcessor")
                RenderRegistry.helper.errorWithThrowable(e, "GPU bitmap filter failed")
                null
            } finally {
                // Runs whether render succeeded, returned null or threw, so a failed GPU attempt
                // is released before the CPU fallback starts.
                gpuFilter.release()
            }
            if (gpuResult != null) {
                return gpuResult
            }
            RenderRegistry.helper.tag("BitmapFilterProcessor")
            RenderRegistry.helper.warn("GPU filter path returned null, fallback to CPU for ${request.filterName}")
        }
        // applyCpuFilter never throws and returns the input bitmap when filtering fails, so this
        // path then converts the unfiltered image.
        val filtered = applyCpuFilter(request)
        val source = request.bitmap
        try {
            return bitmapToRgbaBytes(filtered)
        } catch (e: Exception) {
            RenderRegistry.helper.tag("BitmapFilterProcessor")
            RenderRegistry.helper.errorWithThrowable(e, "CPU bitmap to RGBA failed for filter=${request.filterName}")
            return null
        } finally {
            // 释放CPU处理生成的中间Bitmap
            if (filtered !== source && !filtered.isRecycled) {
                // Only a bitmap created by the CPU filter is recycled; the caller's bitmap is
                // never recycled here.
                filtered.recycle()
            }
        }
    }

    /**
     * CPU方式处理滤镜，失败时返回原图
     */
    fun applyCpuFilter(request: FilterRequest): Bitmap {
        // Returns the filtered bitmap or, on any failure, the input bitmap. The helper is released
        // in every case, so callers own only the returned bitmap.
        val strength = request.strength
        val context = request.context
        var result = request.bitmap
        val filterName = request.filterName
        var filterHelper: EffectHelper? = null
        try {
            filterHelper = createCpuFilterHelper(context, filterName)
            if (filterHelper == null) {
                RenderRegistry.helper.error("Failed to prepare CPU filter helper for $filterName")
            } else {
                // Strength is applied through applyDiveStrength for every filter name, not only
                // "Dive".
                filterHelper.applyDiveStrength(strength)
                // A null engine or a null result keeps the input bitmap as the result.
                val processed = filterHelper.engine?.processCpuBitmap(result)
                if (processed != null) {
                    result = processed
                }
            }
        } catch (e: Exception) {
            RenderRegistry.helper.errorWithThrowable(e, "Failed to process bitmap for filter=$filterName")
        } finally {
            // Release errors are logged and swallowed so they cannot hide the bitmap already
            // computed.
            if (filterHelper != null) {
                try {
                    filterHelper.release()
                } catch (e: Exception) {
                    RenderRegistry.helper.error("Error releasing CPU filter helper: ${e.message}")
                }
            }
        }
        return result
    }

    /**
     * Builds a CPU-mode helper and returns it only if every step succeeds. On any failure the
     * helper is released before returning null, so a non-null result is the caller's to release.
     * The && makes checkInitialized run only after prepareEffectResource succeeds.
     */
    fun createCpuFilterHelper(context: Context, filterName: String): EffectHelper? {
        val filterHelper = EffectHelper(context, EffectMode.CPU)
        if (filterHelper.initializeEngine(filterName)) {
            filterHelper.setEngineOption(1, false)
            if (filterHelper.prepareEffectResource() && filterHelper.checkInitialized()) {
                return filterHelper
            }
        }
        filterHelper.release()
        return null
    }

    /**
     * Bitmap转为RGBA字节数组
     */
    fun bitmapToRgbaBytes(bitmap: Bitmap): ByteArray {
        // Output is row-major RGBA, four bytes per pixel, so its size is width*height*4. The
        // IntArray adds another four bytes per pixel while both are alive.
        val width = bitmap.width
        val height = bitmap.height
        val pixelCount = width * height
        val bytes = ByteArray(pixelCount * 4)
        val pixels = IntArray(pixelCount)
        // getPixels gives one ARGB int per pixel with stride equal to width, so index i maps
        // straight to byte offset i*4.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in 0 until pixelCount) {
            val color = pixels[i]
            val offset = i * 4
            // Example: pixel 0x80FF0000 is written as R 255, G 0, B 0, A 128, which appear as the
            // signed bytes -1, 0, 0, -128.
            bytes[offset] = Color.red(color).toByte()
            bytes[offset + 1] = Color.green(color).toByte()
            bytes[offset + 2] = Color.blue(color).toByte()
            bytes[offset + 3] = Color.alpha(color).toByte()
        }
        return bytes
    }

    /**
     * 检查相册ReefColor目录中是否已存在同名图片
     */
    fun existsInGallery(context: Context, fileName: String): Boolean {
        // Turns the absolute path of the app's DCIM subfolder into a MediaStore relative path and
        // looks for a row with that path and display name.
        val contentResolver = context.contentResolver
        val directory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ReefColor")
        val file = File(File(directory, fileName).absolutePath)
        val name = file.name
        // The external storage root plus "/" is stripped, e.g. "/storage/emulated/0/DCIM/x"
        // becomes "DCIM/x". The query then appends "/" because MediaStore stores relative paths
        // with a trailing slash. A fileName with subfolders moves them into this path.
        val relativePath = file.parent?.removePrefix(Environment.getExternalStorageDirectory().absolutePath + "/") ?: ""
        val cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf("_id"),
            "relative_path=? AND _display_name=?",
            arrayOf("$relativePath/", name),
            null
        )
        // A null cursor and an empty result both give false; use closes the cursor.
        return cursor?.use { it.moveToFirst() } ?: false
    }

    /**
     * 保存文件到相册
     *
     * @param context 上下文
     * @param displayName 显示名称
     * @param file 要保存的文件
     * @param mime MIME类型
     * @return 保存的URI，失败返回空字符串
     */
    fun saveFileToGallery(context: Context, displayName: String, file: java.io.File, mime: String): String {
        // A missing or empty source file is rejected before any MediaStore row is created.
        if (!file.exists() || file.length() <= 0) {
            RenderRegistry.helper.error("saveImageFileToGallery: invalid source file ${file.absolutePath}")
            return ""
        }

        val values = android.content.ContentValues().apply {
            put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mime)
            put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, "${android.os.Environment.DIRECTORY_DCIM}/ReefColor")
            // IS_PENDING 1 keeps the new row hidden from other apps until it is cleared below.
            put(android.provider.MediaStore.MediaColumns.IS_PENDING, 1)
            // DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED are in seconds,
            // hence the division by 1000.
            put(android.provider.MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
            put(android.provider.MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(android.provider.MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000)
        }
        val cr = context.contentResolver
        val uri = cr.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        if (uri != null) {
            return try {
                cr.openOutputStream(uri)?.use { out ->
                    java.io.FileInputStream(file).use { input -> input.copyTo(out) }
                    out.flush()
                }
                // Only IS_PENDING is sent in the update, so the other columns set at insert stay
                // as they were.
                values.clear()
                values.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 0)
                cr.update(uri, values, null, null)
                RenderRegistry.helper.debug("Image file saved successfully: $displayName uri=$uri")
                uri.toString()
            } catch (e: IOException) {
                RenderRegistry.helper.error("Failed to save image file: ${e.message}")
                ""
            }
        }
        return ""
    }

    /**
     * 保存字节数组到相册
     *
     * @param context 上下文
     * @param bytes 字节数组
     * @param fileName 文件名
     * @return 保存的URI，失败返回空字符串
     */
    @JvmStatic
    fun saveBytesToGallery(context: Context, bytes: ByteArray, fileName: String): String {
        // The bytes are stored as image/jpeg as given. Any EXIF must already be inside them, for
        // example from compressWithExif; no EXIF is added here.
        val values = android.content.ContentValues().apply {
            put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, android.os.Environment.DIRECTORY_DCIM + "/ReefColor")
            put(android.provider.MediaStore.Images.Media.IS_PENDING, 1)
        }

        val contentResolver = context.contentResolver
        val uri = contentResolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

        return if (uri != null) {
            try {
                contentResolver.openOutputStream(uri)?.use { outputStream ->
                    outputStream.write(bytes)
                    outputStream.flush()
                }

                // 完成写入
                values.clear()
                // Clearing IS_PENDING publishes the image, and the URI string is returned only
                // after this update.
                values.put(android.provider.MediaStore.Images.Media.IS_PENDING, 0)
                contentResolver.update(uri, values, null, null)

                RenderRegistry.helper.debug("Image saved successfully with EXIF: $fileName")
                uri.toString()
            } catch (e: IOException) {
                RenderRegistry.helper.error("Failed to save image bytes: ${e.message}")
                ""
            }
        } else {
            ""
        }
    }

    /**
     * 视频文件保存到相册
     *
     * @param context 上下文
     * @param sourceFilePath 源文件路径
     * @param displayName 显示名称
     * @return 保存的URI，失败返回空字符串
     */
    fun saveVideoToGallery(context: Context, sourceFilePath: String, displayName: String): String {
        // Inserts into the video collection, copies the file at sourceFilePath, then publishes it.
        // A missing source makes FileInputStream throw FileNotFoundException, which the
        // IOException handler maps to an empty string.
        val values = android.content.ContentValues().apply {
            put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            put(
                android.provider.MediaStore.MediaColumns.RELATIVE_PATH,
                "${android.os.Environment.DIRECTORY_DCIM}/ReefColor"
            )
            put(android.provider.MediaStore.MediaColumns.IS_PENDING, 1)
            // 设置创建时间
            put(android.provider.MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
            put(
                android.provider.MediaStore.MediaColumns.DATE_ADDED,
                System.currentTimeMillis() / 1000
            )
            put(
                android.provider.MediaStore.MediaColumns.DATE_MODIFIED,
                System.currentTimeMillis() / 1000
            )
        }
        val contentResolver = context.contentResolver
        val uri =
            contentResolver.insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)

        return if (uri != null) {
            try {
                // 写入视频文件内容
                contentResolver.openOutputStream(uri)?.use { outputStream ->
                    java.io.FileInputStream(java.io.File(sourceFilePath)).use { it.copyTo(outputStream) }
                    outputStream.flush()
                }

                // 完成写入并强制更新媒体库
                values.clear()
                // DATE_TAKEN is stamped again at publish time, so it reflects when the copy
                // finished rather than when the row was inserted.
                values.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 0)
                values.put(
                    android.provider.MediaStore.MediaColumns.DATE_TAKEN,
                    System.currentTimeMillis()
                )
                val updateResult = contentResolver.update(uri, values, null, null)
                RenderRegistry.helper.debug("MediaStore update result: $updateResult for URI: $uri")

                // 强制触发媒体扫描，确保文件在相册中可见
                try {
                    // The content URI string is passed as the path to scan. Its completion is only
                    // logged, and a scan failure does not change the returned URI.
                    MediaScannerConnection.scanFile(
                        context,
                        arrayOf(uri.toString()),
                        arrayOf("video/mp4")
                    ) { path, scannedUri ->
                        RenderRegistry.helper.debug("Media scan completed for: $path, URI: $scannedUri")
                    }
                } catch (e: Exception) {
                    RenderRegistry.helper.warn("Media scan failed: ${e.message}")
                }

                uri.toString()
            } catch (e: IOException) {
                RenderRegistry.helper.error("Failed to save video: ${e.message}")
                ""
            }
        } else {
            ""
        }
    }

    /**
     * 保存图片到相册
     *
     * @param context 上下文
     * @param bitmap 要保存的bitmap
     * @param fileName 文件名
     * @return 保存的URI，失败返回空字符串
     */
    fun saveJpegToGallery(context: Context, bitmap: Bitmap, fileName: String): String {
        // Fixes the format to JPEG and delegates through saveBitmapToGallery.
        return saveBitmapToGallery(context, bitmap, fileName, Bitmap.CompressFormat.JPEG)
    }

    /**
     * JvmStatic entry point that delegates unchanged to insertBitmapToMediaStore.
     */
    @JvmStatic
    fun saveBitmapToGallery(
        context: Context,
        bitmap: Bitmap,
        fileName: String,
        fmt: Bitmap.CompressFormat
    ): String {
        return insertBitmapToMediaStore(context, bitmap, fileName, fmt)
    }

    /**
     * Compresses the bitmap straight into a new pending MediaStore image row in the app's DCIM
     * subfolder, then publishes it. Returns the URI string, or an empty string when insert returns
     * null or writing throws IOException.
     */
    fun insertBitmapToMediaStore(
        context: Context,
        bitmap: Bitmap,
        fileName: String,
        fmt: Bitmap.CompressFormat
    ): String {
        // Only PNG and WEBP get their own MIME type; every other format is labelled image/jpeg.
        val mimeType = when (fmt) {
            Bitmap.CompressFormat.PNG -> "image/png"
            Bitmap.CompressFormat.WEBP -> "image/webp"
            else -> "image/jpeg"
        }
        val values = android.content.ContentValues().apply {
            put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(android.provider.MediaStore.Images.Media.MIME_TYPE, mimeType)
            put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, android.os.Environment.DIRECTORY_DCIM + "/ReefColor")
            put(android.provider.MediaStore.Images.Media.IS_PENDING, 1)
        }

        val contentResolver = context.contentResolver
        val uri = contentResolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

        return if (uri != null) {
            try {
                // Quality 95 is used for every format; the PNG encoder ignores quality.
                contentResolver.openOutputStream(uri)?.use { outputStream ->
                    bitmap.compress(fmt, 95, outputStream)
                }

                // 完成写入
                values.clear()
                values.put(android.provider.MediaStore.Images.Media.IS_PENDING, 0)
                contentResolver.update(uri, values, null, null)

                uri.toString()
            } catch (e: IOException) {
                RenderRegistry.helper.error("Failed to save image: ${e.message}")
                ""
            }
        } else {
            ""
        }
    }

    // -----------------------------
    // EXIF 支持 (直接嵌入EXIF到图片数据)
    // -----------------------------

    /**
     * 为bitmap创建带有EXIF元数据的字节数组
     * 直接将EXIF嵌入到图片数据中，而不是创建副本
     *
     * @param bitmap 源Bitmap
     * @param info 原始图片信息
     * @param filter 滤镜名称
     * @param format 压缩格式
     * @return 压缩后的字节数组，失败返回null
     */
    @JvmStatic
    @Throws(IOException::class)
    fun compressWithExif(
        bitmap: Bitmap,
        info: ImageInfo,
        filter: String,
        format: Bitmap.CompressFormat
    ): ByteArray? {
        // Returns compressed bytes at quality 95. Only JPEG gets EXIF: any other format is
        // compressed as is. The declared IOException rarely escapes, because exceptions fall back
        // to compressing without EXIF.
        return try {
            // 只有JPEG格式支持EXIF
            if (format != Bitmap.CompressFormat.JPEG) {
                // 对于非JPEG格式，直接压缩不添加EXIF
                RenderRegistry.helper.debug("Format $format does not support EXIF, compressing without EXIF")
                // This return leaves compressWithExif itself, since use is inline; null means
                // compress reported failure.
                return ByteArrayOutputStream().use { outputStream ->
                    if (bitmap.compress(format, 95, outputStream)) {
                        outputStream.toByteArray()
                    } else {
                        null
                    }
                }
            }

            // 为JPEG格式创建带EXIF的字节数组
            // 由于ExifInterface需要文件路径，我们需要创建一个临时方案
            // 先压缩到内存
            ByteArrayOutputStream().use { tempOutputStream ->
                val compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, tempOutputStream)
                // A JPEG compress failure returns null directly; the fallback below runs only for
                // exceptions.
                if (!compressed) {
                    RenderRegistry.helper.error("Failed to compress bitmap to JPEG")
                    return null
                }

                val originalBytes = tempOutputStream.toByteArray()

                // 创建临时文件写入EXIF
                val tempFile = java.io.File.createTempFile("temp_exif", ".jpg")
                // ExifInterface needs a file here, so the JPEG passes through a temp file from
                // File.createTempFile in the default temp directory, which is deleted in finally.
                try {
                    // 写入原始图片数据
                    FileOutputStream(tempFile).use { fos ->
                        fos.write(originalBytes)
                    }

                    // 将EXIF写入临时文件
                    val exif = ExifInterface(tempFile.absolutePath)
                    // Tags are written into the ExifInterface object first; saveAttributes then
                    // rewrites the temp file so the read below includes them.
                    writeExifAttributes(exif, info, filter)
                    exif.saveAttributes()

                    // 读取带EXIF的文件并返回字节数组
                    tempFile.readBytes().also {
                        RenderRegistry.helper.debug("EXIF embedded successfully, file size: ${it.size} bytes")
                    }
                } finally {
                    // Runs on success and on failure, so no temp file is left behind either way.
                    tempFile.delete()
                }
            }
        } catch (e: Exception) {
            // Any exception during the EXIF path, including temp file errors, leads to a second
            // compress in the requested format without EXIF.
            RenderRegistry.helper.error("Error creating bitmap with EXIF: ${e.message}")
            // 如果EXIF添加失败，至少保存没有EXIF的图片
            ByteArrayOutputStream().use { outputStream ->
                if (bitmap.compress(format, 95, outputStream)) {
                    outputStream.toByteArray()
                } else {
                    null
                }
            }
        }
    }

    /**
     * 为已有的图片文件添加EXIF元数据
     *
     * @param filePath 图片文件路径
     * @param info 原始图片信息
     * @param filter 滤镜名称
     */
    @JvmStatic
    fun addExifMetadata(filePath: String, info: ImageInfo, filter: String) {
        // filePath is a display name. It is looked up in MediaStore images first; if found, EXIF
        // is written through a read-write descriptor, otherwise to the same name under the app's
        // DCIM subfolder. All errors are logged and never thrown.
        try {
            // 使用MediaStore URI操作，因为图片可能保存在公共相册中
            // 首先尝试直接文件路径（适用于应用私有目录）
            var exif: ExifInterface? = null

            // Only used when no MediaStore row matches; its path joins the DCIM subfolder with
            // filePath.
            val file = File(
                "${android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).absolutePath}/ReefColor",
                filePath
            )

            // 尝试通过MediaStore URI获取文件
            val contentResolver = AppUtils.getAppContext().contentResolver
            // Matches by display name alone, anywhere in the images collection, so another image
            // with the same name can be chosen.
            val mediaStoreUri = findMediaStoreUri(contentResolver, filePath)

            if (mediaStoreUri != null) {
                // 通过MediaStore URI获取文件描述符
                val pfd = contentResolver.openFileDescriptor(mediaStoreUri, "rw")
                if (pfd != null) {
                    pfd.use {
                        // ExifInterface on a descriptor needs one it can seek and rewrite, hence
                        // mode "rw" above.
                        val pfdExif = ExifInterface(it.fileDescriptor)
                        writeExifAttributes(pfdExif, info, filter)
                        // 保存EXIF属性
                        pfdExif.saveAttributes()
                    }
                } else {
                    RenderRegistry.helper.error("Failed to open MediaStore URI for EXIF")
                    return
                }
            } else {
                // 直接文件操作
                exif = ExifInterface(file.absolutePath)
            }

            // 写入EXIF属性
            if (exif != null) {
                // Reached only in the direct-file branch; the MediaStore branch has already saved
                // its tags inside use.
                writeExifAttributes(exif!!, info, filter)
                // 保存EXIF属性
                exif!!.saveAttributes()
            }

            // Logged on both branches, although the direct-file branch does not check that the
            // file exists beyond ExifInterface's own errors.
            RenderRegistry.helper.debug("EXIF metadata added successfully for $filePath")
        } catch (e: Exception) {
            RenderRegistry.helper.error("Error adding EXIF metadata: ${e.message}")
        }
    }

    /**
     * Returns a content URI for the first image row whose DISPLAY_NAME equals fileName, or null
     * when there is none or query returns null.
     */
    @Throws(IOException::class)
    fun findMediaStoreUri(resolver: android.content.ContentResolver, fileName: String): Uri? {
        val projection = arrayOf(android.provider.MediaStore.MediaColumns._ID)
        val selection = "${android.provider.MediaStore.MediaColumns.DISPLAY_NAME}=?"
        val selectionArgs = arrayOf(fileName)
        val collection = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        
        resolver.query(collection, projection, selection, selectionArgs, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val idColumn = cursor.getColumnIndexOrThrow(android.provider.MediaStore.MediaColumns._ID)
                val id = cursor.getLong(idColumn)
                // The row id is appended to the collection URI, giving the item URI for that
                // image.
                return android.net.Uri.withAppendedPath(collection, id.toString())
            }
        }
        return null
    }

    /**
     * 辅助方法：写入EXIF属性
     */
    fun writeExifAttributes(exif: ExifInterface, originalImageInfo: ImageInfo, filter: String) {
        // 厂商使用手机硬件信息，首字母大写
        val manufacturer = Build.MANUFACTURER.replaceFirstChar { 
            if (it.isLowerCase()) it.titlecase(java.util.Locale.getDefault()) else it.toString() 
        }
        // Make always comes from the running phone, with the first letter title-cased, e.g.
        // "samsung" becomes "Samsung". Model prefers the capture's own model.
        exif.setAttribute(ExifInterface.TAG_MAKE, manufacturer)
        
        // A null or blank model in ImageInfo falls back to Build.MODEL.
        val model = originalImageInfo.model?.takeUnless { it.isBlank() } ?: Build.MODEL
        exif.setAttribute(ExifInterface.TAG_MODEL, model)
        
        // 记录EXIF写入的设备信息
        RenderRegistry.helper.debug("EXIF设备信息: 厂商=$manufacturer, 型号=$model")
        
        // 设置软件信息（这是应用信息，不是手机硬件信息）
        try {
            // Software carries the installed versionName; if the package lookup throws, the tag is
            // written without a version.
            exif.setAttribute(ExifInterface.TAG_SOFTWARE, "ReefColor v${AppUtils.getAppContext().packageManager.getPackageInfo(AppUtils.getAppContext().packageName, 0).versionName}")
        } catch (e: Exception) {
            exif.setAttribute(ExifInterface.TAG_SOFTWARE, "ReefColor")
        }
        
        // 设置时间信息
        val dateTaken = java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss", java.util.Locale.getDefault()).format(
            java.util.Date(originalImageInfo.timestamp)
        )
        // All three date tags use the capture timestamp formatted in the default time zone and the
        // default Locale, which wrapWithAppLocale may have changed.
        exif.setAttribute(ExifInterface.TAG_DATETIME, dateTaken)
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTaken)
        exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, dateTaken)
        
        // 设置基本图像参数
        exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, originalImageInfo.width.toString())
        exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, originalImageInfo.height.toString())
        // Width and length come from ImageInfo rather than the bitmap, and orientation is always
        // set to normal.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL.toString())
        
        // 设备特定的相机参数从原始图片提取
        originalImageInfo.flash?.let { flashValue ->
            exif.setAttribute(ExifInterface.TAG_FLASH, flashValue)
            RenderRegistry.helper.debug("EXIF Flash from original: $flashValue")
        }
        
        // Like the flash value above, each optional camera value is copied as the string ImageInfo
        // holds; a null field leaves that tag unset.
        originalImageInfo.fNumber?.let { fNumber ->
            exif.setAttribute(ExifInterface.TAG_F_NUMBER, fNumber)
            RenderRegistry.helper.debug("EXIF F-Number from original: $fNumber")
        }
        
        originalImageInfo.exposureTime?.let { exposureTime ->
            exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exposureTime)
            RenderRegistry.helper.debug("EXIF Exposure Time from original: $exposureTime")
        }
        
        originalImageInfo.isoSpeed?.let { iso ->
            exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, iso)
            RenderRegistry.helper.debug("EXIF ISO Speed from original: $iso")
        }
        
        originalImageInfo.whiteBalance?.let { whiteBalance ->
            exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, whiteBalance)
            RenderRegistry.helper.debug("EXIF White Balance from original: $whiteBalance")
        }
        
        // 记录滤镜信息在UserComment中
        exif.setAttribute(ExifInterface.TAG_USER_COMMENT, "Filter: $filter")
        
        // 设置图片描述，包含设备信息
        exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, "Photo taken with ReefColor on $manufacturer $model")
        
        // GPS信息（如果原始图片包含）
        originalImageInfo.location?.let { location ->
            try {
                // A failure anywhere in this GPS block is logged and skips only the remaining GPS
                // tags; the resolution tags below are still written.
                val latitude = location.latitude
                val longitude = location.longitude
                val altitude = location.altitude
                
                // 纬度
                if (latitude >= 0) {
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N") // 北纬
                } else {
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S") // 南纬
                }
                val latAbs = Math.abs(latitude)
                // Decimal degrees become degrees, minutes and seconds in thousandths. For example
                // 37.7749 gives 37 degrees, 0.7749*60 = 46.494 so 46 minutes, and 0.494*60 = 29.64
                // seconds written as 29640/1000.
                val latDeg = latAbs.toInt()
                val latMinDec = (latAbs - latDeg) * 60
                val latMin = latMinDec.toInt()
                val latSec = (latMinDec - latMin) * 60 * 1000
                // The sign is carried only by the reference tag set above; the value uses the
                // absolute latitude.
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "$latDeg/1,$latMin/1,${latSec.toInt()}/1000")
                
                // 经度
                if (longitude >= 0) {
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E") // 东经
                } else {
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W") // 西经
                }
                val lonAbs = Math.abs(longitude)
                val lonDeg = lonAbs.toInt()
                val lonMinDec = (lonAbs - lonDeg) * 60
                val lonMin = lonMinDec.toInt()
                val lonSec = (lonMinDec - lonMin) * 60 * 1000
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "$lonDeg/1,$lonMin/1,${lonSec.toInt()}/1000")
                
                // 海拔（如果有）
                if (altitude != 0.0) {
                    // Ref "0" means above and "1" below sea level, with the value in hundredths of
                    // a metre, e.g. -12.345 gives ref "1" and "1234/100". An altitude of exactly
                    // 0.0 writes no altitude tags.
                    exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, if (altitude >= 0) "0" else "1")
                    exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, "${(Math.abs(altitude) * 100).toInt()}/100")
                }
                
                // 时间戳
                if (location.time > 0) {
                    // The fix time is formatted in UTC, unlike the capture dates above.
                    val gpsDate = java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss", java.util.Locale.getDefault()).apply {
                        timeZone = java.util.TimeZone.getTimeZone("UTC")
                    }.format(
                        java.util.Date(location.time)
                    )
                    // The first ten characters are the date, with colons turned into slashes; from
                    // index 11 on is the time of day.
                    exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsDate.substring(0, 10).replace(":", "/"))
                    exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsDate.substring(11))
                }
                
                RenderRegistry.helper.debug("GPS location written to EXIF: lat=$latitude, lon=$longitude, alt=$altitude")
            } catch (e: Exception) {
                RenderRegistry.helper.error("Error setting GPS location to EXIF: ${e.message}")
            }
        }
        
        // 设置分辨率信息
        exif.setAttribute(ExifInterface.TAG_X_RESOLUTION, "72/1")
        // Resolution is always written as 72 by 72 regardless of the image.
        exif.setAttribute(ExifInterface.TAG_Y_RESOLUTION, "72/1")
    }

    /**
     * Returns 1 only for zero, and -0f also compares equal to 0f; every other value, including
     * NaN, gives 0.
     */
    fun oneIfZero(value: Float): Float {
        return if (value == 0f) 1f else 0f
    }

    /**
     * Builds a version from the three higher nibbles, as decimals with leading zeros dropped, plus
     * the lowest nibble after a dot. For example, high 0x01 and low 0x23 give "012", then "12.3";
     * high 0x00 and low 0x05 give "0.5".
     */
    fun bytesToVersionString(high: Byte, low: Byte): String {
        val lo = low.toInt() and 0x0F
        val versionParts = buildString {
            // Each nibble is appended as a decimal number, so a nibble above 9 such as 0xA
            // contributes "10" rather than a single digit.
            append((high.toInt() ushr 4) and 0x0F)
            append(high.toInt() and 0x0F)
            append((low.toInt() ushr 4) and 0x0F)
        }.trimStart('0').ifEmpty { "0" }
        return "$versionParts.$lo"
    }
}
