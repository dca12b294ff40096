/*
 * Wraps another okio FileSystem and forwards each operation to it, changing only a few results.
 * Directory listings come back sorted, opening a write sink first creates the file's missing
 * parent directories, and close() does nothing, so the wrapped file system stays open.
 * metadataOrNull returns the delegate's metadata as is, or a new FileMetadata built from the same
 * fields when a symlink target is present.
 */
package app.core2

import okio.FileHandle
import okio.FileMetadata
import okio.FileSystem
import okio.Path
import okio.Sink
import okio.Source

class DelegatingFileSystem(@JvmField val delegate: FileSystem) : FileSystem() {
    override fun delete(path: Path, mustExist: Boolean) {
        delegate.delete(path, mustExist)
    }

    /**
     * Copies the delegate's listing into a mutable list and sorts it by Path's natural order, so
     * callers get the same order whatever order the delegate returns.
     */
    override fun list(dir: Path) =
            delegate.list(dir).toMutableList().apply { sort() }

    /**
     * A null result from the delegate, such as for a path that is not a listable directory, stays
     * null and is not sorted.
     */
    override fun listOrNull(dir: Path) = delegate.listOrNull(dir)?.toMutableList()?.apply { sort() }

    override fun metadataOrNull(path: Path): FileMetadata? {
        val metadata = delegate.metadataOrNull(path) ?: return null
        val symlinkTarget = metadata.symlinkTarget ?: return metadata
        return FileMetadata(
            metadata.isRegularFile,
            metadata.isDirectory,
            symlinkTarget,
            metadata.size,
            metadata.createdAtMillis,
            metadata.lastModifiedAtMillis,
            metadata.lastAccessedAtMillis,
            metadata.extras
        )
    }

    override fun canonicalize(path: Path) = delegate.canonicalize(path)

    override fun openReadOnly(file: Path): FileHandle = delegate.openReadOnly(file)

    override fun openReadWrite(file: Path, mustCreate: Boolean, mustExist: Boolean): FileHandle =
        delegate.openReadWrite(file, mustCreate, mustExist)

    override fun sink(file: Path, mustCreate: Boolean): Sink {
        // A path with no parent skips directory creation; createDirectories is used with its
        // default mustCreate of false, so parents that already exist do not cause a failure.
        file.parent?.let { createDirectories(it) }
        return delegate.sink(file, mustCreate)
    }

    override fun appendingSink(file: Path, mustExist: Boolean): Sink = delegate.appendingSink(file, mustExist)

    override fun source(file: Path): Source = delegate.source(file)

    /**
     * Closing this wrapper does not close the delegate; whoever created the delegate must close
     * it.
     */
    override fun close() {
    }

    override fun atomicMove(source: Path, target: Path) {
        delegate.atomicMove(source, target)
    }

    override fun createDirectory(dir: Path, mustCreate: Boolean) {
        delegate.createDirectory(dir, mustCreate)
    }

    override fun createSymlink(source: Path, target: Path) {
        delegate.createSymlink(source, target)
    }

    /**
     * Gives the runtime class's simple name with the delegate's own toString in parentheses, for
     * example "DelegatingFileSystem(<delegate>)".
     */
    override fun toString() = this::class.simpleName + "(" + delegate + ")"
}
