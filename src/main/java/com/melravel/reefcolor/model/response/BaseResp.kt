package com.melravel.reefcolor.model.response

/**
 * 基础响应结构
 */
class BaseResp<out T>(
    val code: Int,
    val msg: String,
    val data: T?
)
