package com.melravel.reefcolor.ui

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's media store for the tests (Robolectric has none): rows in memory, each with its
 * file, under the "media" authority. Selections of `column=?` and `column IN (?,..)` joined by
 * AND are honoured.
 */
class TestMediaStore : ContentProvider() {
    private val rows = linkedMapOf<Long, MutableMap<String, Any?>>()
    private var nextId = 1L
    private val dir by lazy { File(context!!.filesDir, "test-media").apply { mkdirs() } }

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        val row = mutableMapOf<String, Any?>(MediaStore.MediaColumns._ID to id)
        values?.keySet()?.forEach { row[it] = values.get(it) }
        row[MediaStore.MediaColumns.DATA] = File(dir, "$id-${row[MediaStore.MediaColumns.DISPLAY_NAME]}").absolutePath
        rows[id] = row
        return ContentUris.withAppendedId(uri, id)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val found = matching(uri, selection, args)
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE)
        return MatrixCursor(columns).apply { found.forEach { row -> addRow(columns.map { row[it] }) } }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val found = matching(uri, selection, args)
        found.forEach { row -> values?.keySet()?.forEach { row[it] = values.get(it) } }
        return found.size
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val found = matching(uri, selection, args)
        found.forEach { row -> rows.remove(row[MediaStore.MediaColumns._ID]); File(row[MediaStore.MediaColumns.DATA] as String).delete() }
        return found.size
    }

    override fun getType(uri: Uri): String? = matching(uri, null, null).singleOrNull()?.get(MediaStore.MediaColumns.MIME_TYPE) as String?

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val row = matching(uri, null, null).single()
        return ParcelFileDescriptor.open(File(row[MediaStore.MediaColumns.DATA] as String), ParcelFileDescriptor.parseMode(mode))
    }

    private fun matching(uri: Uri, selection: String?, args: Array<out String>?): List<MutableMap<String, Any?>> {
        val id = uri.lastPathSegment?.toLongOrNull()
        var candidates = if (id != null) listOfNotNull(rows[id]) else rows.values.filter { it.isIn(uri) }
        var next = 0
        selection?.split(Regex("\\s+AND\\s+", RegexOption.IGNORE_CASE))?.forEach { term ->
            val eq = Regex("(\\w+)\\s*=\\s*\\?").matchEntire(term.trim())
            val inList = Regex("(\\w+)\\s+IN\\s*\\(([?,\\s]+)\\)", RegexOption.IGNORE_CASE).matchEntire(term.trim())
            if (eq != null) {
                val value = args!![next++]
                candidates = candidates.filter { it[eq.groupValues[1]]?.toString() == value }
            } else if (inList != null) {
                val values = List(inList.groupValues[2].count { it == '?' }) { args!![next++] }
                candidates = candidates.filter { it[inList.groupValues[1]]?.toString() in values }
            }
        }
        return candidates
    }

    /** Images and videos each have their collection; "files" holds both. */
    private fun Map<String, Any?>.isIn(collection: Uri): Boolean {
        val mime = this[MediaStore.MediaColumns.MIME_TYPE] as String? ?: ""
        val segments = collection.pathSegments
        return when {
            "images" in segments -> mime.startsWith("image/")
            "video" in segments -> mime.startsWith("video/")
            else -> true
        }
    }

    /** Adds [file] to the store as a camera item; its content URI. */
    fun add(file: File, mime: String): Uri {
        val collection = if (mime.startsWith("video/")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val uri = insert(collection, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/")
        })
        file.copyTo(File(rows[ContentUris.parseId(uri)]!![MediaStore.MediaColumns.DATA] as String))
        return uri
    }

    /** The display names and files of the items in DCIM/ReefColor, the app's own folder. */
    fun savedByTheApp(): List<Pair<String, File>> = rows.values.filter { it[MediaStore.MediaColumns.RELATIVE_PATH] == "DCIM/ReefColor" }
        .map { it[MediaStore.MediaColumns.DISPLAY_NAME] as String to File(it[MediaStore.MediaColumns.DATA] as String) }

    fun contains(uri: Uri): Boolean = matching(uri, null, null).isNotEmpty()

    companion object {
        fun install(): TestMediaStore = Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
    }
}
