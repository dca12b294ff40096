package platform

import android.os.Build

/** True on Android 10 (API 29, Q) and later. */
fun isAndroid29Q(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
