/*
 * Carries the optional cause of a failed load.
 */
package loader

class LoadError(val cause: Throwable?)
