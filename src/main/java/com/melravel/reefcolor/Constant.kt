package com.melravel.reefcolor

object Constant {
    // The remote's keys whose function is mapped per device (the wheel, the Fn key, the wake-up key).
    enum class DeviceKeyType { DIAL, FN_KEY, WAKEUP_KEY }
}
