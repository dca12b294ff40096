/*
 * Writes an OkHttp response body to a file away from the calling thread. It switches to the IO
 * dispatcher and delegates to OkhttpExKt.asFile, which reports to the given progress listener.
 */
package com.melravel.reefcolor.network;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import com.melravel.reefcolor.ui.ProgressListener;

import java.io.File;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import okhttp3.ResponseBody;

public final class ResponseFileSaver {
    public static final ResponseFileSaver instance = new ResponseFileSaver();

    // Runs the work on the IO dispatcher; returns COROUTINE_SUSPENDED while it is still pending.
    public static Object asFile(Continuation continuation, ProgressListener listener, File file, ResponseBody body) {
        Object result = BuildersKt.withContext(Dispatchers.getIO(), (scope, inner) -> OkhttpExKt.asFile(body, file, listener, (Continuation) inner), continuation);
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        // Any finished result is replaced with Unit, so callers learn only that the write
        // completed and get no value from it.
        return Unit.INSTANCE;
    }
}
