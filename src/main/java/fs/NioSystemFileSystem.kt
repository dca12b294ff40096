/*
 * Overrides metadata lookup and atomic moves of okio's system file system with java.nio calls, and
 * forwards every other operation unchanged. Metadata is read without following links, so a symlink
 * reports its own target path. Failures from java.nio are turned into the results and exception
 * types that okio callers handle: null for missing files, and FileNotFoundException or IOException
 * on moves.
 */
package fs

import okio.FileMetadata
import okio.FileSystem
import okio.ForwardingFileSystem
import okio.Path as CacheSource
import okio.Path.Companion.toPath

import java.io.FileNotFoundException
import java.io.IOException
import java.nio.file.FileSystemException
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.NoSuchFileException
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.BasicFileAttributes
import java.nio.file.attribute.FileTime

/**
 * An implementation of FileSystem based on [java.nio.file].
 */
class NioSystemFileSystem : ForwardingFileSystem(FileSystem.SYSTEM) {
  override fun metadataOrNull(path: CacheSource): FileMetadata? {
    val nioPath = path.toNioPath()
    val attributes = try {
      // NOFOLLOW_LINKS describes the link itself rather than the file it points to.
      Files.readAttributes(nioPath, BasicFileAttributes::class.java, LinkOption.NOFOLLOW_LINKS)
    } catch (e: FileSystemException) {
      // Any file-system failure, such as a missing path or denied access, is reported as absent
      // metadata instead of an exception.
      return null
    }

    val symlinkTarget = if (attributes.isSymbolicLink) Files.readSymbolicLink(nioPath) else null
    return FileMetadata(
      attributes.isRegularFile,
      attributes.isDirectory,
      symlinkTarget?.let { it.toString().toPath(false) },
      attributes.size(),
      attributes.creationTime()?.let(::toMillisOrNull),
      attributes.lastModifiedTime()?.let(::toMillisOrNull),
      attributes.lastAccessTime()?.let(::toMillisOrNull),
    )
  }

  private fun toMillisOrNull(time: FileTime): Long? {
    // A zero time is treated as unavailable and becomes null.
    return time.toMillis().takeIf { it != 0L }
  }

  override fun atomicMove(source: CacheSource, target: CacheSource) {
    try {
      Files.move(
        source.toNioPath(),
        target.toNioPath(),
        StandardCopyOption.ATOMIC_MOVE,
        StandardCopyOption.REPLACE_EXISTING,
      )
    } catch (e: NoSuchFileException) {
      // Rethrown as FileNotFoundException so okio callers see a missing source the way they
      // expect.
      throw FileNotFoundException(e.message)
    } catch (e: UnsupportedOperationException) {
      // Raised when the file system cannot perform an atomic replace.
      throw IOException("atomic move not supported")
    }
  }

  override fun toString() = "NioSystemFileSystem"
}
