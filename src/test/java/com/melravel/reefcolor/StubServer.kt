package com.melravel.reefcolor

import stubs.api.ApiServer

/**
 * One API stand-in per test sandbox, started before the first App boots there: the app reads its
 * base URL (system property reefcolor.base_url) once per sandbox, so every test in it talks to
 * this server.
 */
object StubServer {
    val server: ApiServer = ApiServer().also { System.setProperty("reefcolor.base_url", it.start(0)) }
}
