/*
 * Declares one empty marker interface with no methods to implement.
 */
package ui.preview

interface PreviewCallback
