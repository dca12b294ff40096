package logging

import app.logging.Logger2

/**
 * The type Java callers give Logger.tree.
 */
open class LogTree : Logger2()
