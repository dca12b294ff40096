/*
 * Exposes one default MMKV instance under three names, plus a helper that writes a boolean.
 */
package app.device

import com.tencent.mmkv.MMKV

object MmkvHolder {
    @JvmField
    val mmkvStore: MMKV = MMKV.defaultMMKV()

    @JvmField
    val mmkv: MMKV = mmkvStore

    val store: MMKV get() = mmkvStore

    fun putBoolean(key: String, value: Boolean) = mmkvStore.encode(key, value)
}
