package com.melravel.reefcolor.model.request

/**
 * 延迟深链匹配请求数据类
 */
data class DeferredDeeplinkMatchRequest(
    val fingerprint: DeferredDeeplinkFingerprint
)
