package app.device

import com.tencent.mmkv.MMKV

object MmkvHolder {
    /**
     * Created once on first access, so MMKV.initialize must already have run by then.
     */
    val mmkvStore: MMKV = MMKV.defaultMMKV()
}
