/*
 * A no-argument factory: the int fixed at construction selects what invoke() returns. The choices
 * are a logging WebViewClient, an inspiration adapter, Kotlin's Unit, known-issue and debug-probe
 * values, a composition-local default, a disk cache sized from free storage, a shared instance, or
 * an object from coil3's OkHttp network package. The cases that call new return a fresh object on
 * every invocation.
 */
package com.melravel.reefcolor;

import android.os.StatFs;

import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.core.backported.fixes.KnownIssue;
import androidx.core.backported.fixes.KnownIssues;

import app.core2.DiskCacheImpl;

import com.melravel.reefcolor.ui.DeviceUpdatePop;
import com.melravel.reefcolor.ui.InspirationAdapter;
import com.melravel.reefcolor.ui.InspirationGalleryPopupView;

import fs.CacheSource;
import fs.FileSystem;
import fs.ForwardingFileSystem;

import kotlin.jvm.functions.Function0;

import java.io.File;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.debug.internal.DebugProbesImpl;

import locals.CompositionLocals;
import locals.LocalDefault;

import okhttp3.OkHttpClient;

import kotlin.Unit;

import shared.SharedInstance;

// 无参工厂：按 index 返回不同的对象（WebViewClient、适配器、磁盘缓存、网络客户端等）。
public final class ComponentFactory implements Function0 {

    /**
     * Any value outside 0 to 12, negatives included, falls to the default branch and builds a new
     * OkHttpClient.
     */
    public final int index;

    public ComponentFactory(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (index) {
            case 0: {
                int flags = WebViewActivity.DEFAULT_FLAGS;
                return new LoggingWebViewClient();
            }
            case 1: {
                int state = DeviceUpdatePop.DEFAULT_STATE;
                // Cases 1 and 3 produce no object and return Unit.INSTANCE.
                return unit;
            }
            case 2: {
                int value = InspirationGalleryPopupView.DEFAULT_INT;
                return new InspirationAdapter();
            }
            case 3:
                return unit;
            case 4:
                return KnownIssue.a();
            case 5:
                return KnownIssues.c();
            case 6:
                return KnownIssues.a();
            case 7:
                return KnownIssues.b();
            case 8:
                return DebugProbesImpl.a();
            case 9: {
                ProvidableCompositionLocal local = CompositionLocals.LOCAL;
                return LocalDefault.INSTANCE;
            }
            case 10:
                return coil3.compose.a_2.a;
            case 11: {
                FileSystem system = ForwardingFileSystem.system;
                EmptyCoroutineContext context = EmptyCoroutineContext.INSTANCE;
                CacheSource cacheSource = ForwardingFileSystem.cacheHost.cacheSource("coil3_disk_cache");
                // Starting at the lower bound means a failed storage read still leaves a usable
                // cache size.
                long maxSize = 10485760L;
                try {
                    // 缓存大小取所在存储空间的 2%，限制在 10 MB 到 250 MB 之间
                    File file = cacheSource.file();
                    // The result of mkdir is not checked; if the path is still unusable, StatFs
                    // throws and the catch keeps the 10485760-byte default.
                    file.mkdir();
                    String absolutePath = file.getAbsolutePath();
                    StatFs statFs = new StatFs(absolutePath);
                    long blockCountLong = statFs.getBlockCountLong();
                    // The volume's total size is block size times block count; 2% of it is clamped
                    // to the range. Example: 4096-byte blocks times 2,000,000 blocks is
                    // 8,192,000,000 bytes, and 2% of that is 163,840,000, which lies inside the
                    // range and is kept. A 64 GB volume gives about 1.28 GB and is cut to
                    // 262144000.
                    maxSize = kotlin.ranges.RangesKt.coerceIn((long) (0.02d * (statFs.getBlockSizeLong() * blockCountLong)), 10485760L, 262144000L);
                } catch (Exception e) {
                    // 读取失败时沿用默认大小
                }
                // The disk cache receives the chosen size, the forwarding file system, an empty
                // coroutine context and the named cache source.
                return new DiskCacheImpl(maxSize, context, system, cacheSource);
            }
            case 12:
                return SharedInstance.INSTANCE;
            default: {
                // A new OkHttpClient is made on every call, so objects from repeated calls do not
                // share a connection pool.
                OkHttpClient client = new OkHttpClient();
                return new coil3.network.okhttp.internal.a_2(client);
            }
        }
    }
}
