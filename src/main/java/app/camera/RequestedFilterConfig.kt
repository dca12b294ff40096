/*
 * Carries a requested filter's name, strength and optional polaroidFitting, with data-class
 * equality.
 */
package app.camera

data class RequestedFilterConfig(
    val filterName: String,
    val strength: Float,
    val polaroidFitting: String?,
)
