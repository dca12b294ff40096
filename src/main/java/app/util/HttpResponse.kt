package app.util

data class HttpResponse(
    val code: Int,
    val sentAt: Long,
    val receivedAt: Long,
    val headers: NetworkHeaders,
    val body: Any?,
    val delegate: Any?,
)
