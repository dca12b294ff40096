package app.firmware

/** Firmware version as the device reports it, packed in an Int. */
class FirmwareInfo(val versionCode: Int)
