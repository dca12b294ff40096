package app.core2

import fs.B_2
import fs.H_2
import fs.q_2
import fs.r_2
import fs.y_2

class DelegatingFileSystem(@JvmField val delegate: y_2) : r_2() {
    override fun J(path: B_2) {
        delegate.J(path)
    }

    /**
     * The listing is sorted so callers get a stable order whatever order the delegate returns.
     */
    override fun M(dir: B_2) =
            delegate.M(dir).toMutableList().apply { sort() }

    override fun O(path: B_2): q_2? {
        // Null from the delegate is passed through as null.
        val metadata = delegate.O(path) ?: return null
        val symlinkTarget = metadata.c ?: return metadata
        return q_2(
            metadata.a,
            metadata.b,
            symlinkTarget,
            metadata.d,
            metadata.e,
            metadata.f,
            metadata.g,
            metadata.h
        )
    }

    override fun P(file: B_2) = delegate.P(file)

    override fun Q(file: B_2) = delegate.Q(file)

    override fun R(file: B_2, mustCreate: Boolean): H_2 {
        file.c()?.let { g(it) }
        return delegate.R(file, mustCreate)
    }

    override fun S(file: B_2) = delegate.S(file)

    /**
     * Does nothing, so the delegate stays open and whoever created it must close it.
     */
    override fun close() {
    }

    override fun f(source: B_2, target: B_2) {
        delegate.f(source, target)
    }

    override fun h(dir: B_2) {
        delegate.h(dir)
    }

    override fun toString() = this::class.simpleName + "(" + delegate + ")"
}
