/*
 * Editor for one cache entry, backed by one of three stores chosen by the constructor: a
 * FileSystemContext with an EditorEntry, a DiskLruCache with a CacheEntry, or a DiskCacheCore with
 * a DiskCacheEntry. The fields are typed Any and cast back inside each method, so commit and
 * newSource only work after the DiskLruCache constructor, and abort and getFile only after the
 * DiskCacheCore one. The written flags record which entry files have been opened for writing. Once
 * commit sets closed, any further commit or newSource call throws.
 */
package cache.disk

import cache.entry.CacheEntry
import coil3.disk.DiskLruCache
import editor.EditorEntry
import editor.EditorSourceFactory
import files.FileSystemUtils
import okio.Path as CacheSource
import java.io.File
import java.io.IOException
import storage.FileSystemContext

class DiskCacheEditor {
    @JvmField
    var closed = false

    @JvmField
    val disk: Any

    @JvmField
    val entry: Any

    @JvmField
    val written: Any?

    constructor(context: FileSystemContext, editorEntry: EditorEntry) {
        // In this form written holds the context, not a flag array.
        disk = EditorSourceFactory(this)
        written = context
        entry = editorEntry
    }

    constructor(disk: DiskLruCache, entry: CacheEntry) {
        this.disk = disk
        this.entry = entry
        // Two fixed flag slots, so newSource accepts only index 0 or 1.
        written = BooleanArray(2)
    }

    constructor(disk: DiskCacheCore, entry: DiskCacheEntry) {
        this.disk = disk
        this.entry = entry
        // A readable entry gets no flags, which is why getFile checks readable before marking slot
        // 0.
        written = if (entry.readable) null else BooleanArray(disk.valueCount)
    }

    @Throws(IOException::class)
    fun abort() {
        DiskCacheCore.completeEdit(disk as DiskCacheCore, this, false)
    }

    fun commit(success: Boolean) {
        val disk = disk as DiskLruCache
        synchronized(disk.o) {
            check(!closed) { "editor is closed" }

            // Only the entry's current editor completes the edit; an editor that has been replaced
            // just marks itself closed.
            if ((entry as CacheEntry).currentEditor == this) {
                DiskLruCache.f(disk, this, success)
            }

            closed = true
        }
    }

    fun newSource(index: Int): CacheSource {
        val disk = disk as DiskLruCache
        synchronized(disk.o) {
            check(!closed) { "editor is closed" }

            (written as BooleanArray)[index] = true
            val source = (entry as CacheEntry).dirtyFiles[index]
            // The dirty file is created on the cache's file system before its path is returned to
            // the caller.
            FileSystemUtils.createFile(source, disk.x)
            return source
        }
    }

    /**
     * Returns the first file of the entry this editor is editing and makes sure the cache directory exists.
     */
    fun getFile(): File {
        val disk = disk as DiskCacheCore
        synchronized(disk) {
            val entry = entry as DiskCacheEntry
            if (entry.currentEditor !== this) {
                throw IllegalStateException()
            }

            if (!entry.readable) {
                (written as BooleanArray)[0] = true
            }
            val file = entry.dirtyFiles[0]
            disk.directory.mkdirs()

            return file
        }
    }
}
