/*
 * A named timing record whose volatile endTime stays 0 until assigned.
 */
package app.device

data class Stage(
        val name: String,
        val startTime: Long,
        @Volatile var endTime: Long = 0L
    )
