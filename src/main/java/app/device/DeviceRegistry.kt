/*
 * Keeps fixed tables keyed by device name (name groups, DeviceInfo entries and DeviceDisplayConfig
 * styles) and answers lookups on them by comparing DeviceIdentity.identityName case-insensitively.
 * The is* predicates each test a name against one group or literal. getDeviceInfo and getStyle
 * pick a table entry or fall back to unknownDevice and defaultStyle, while getDeviceKey, toKeyName
 * and getAssistantType turn a name into a lowercase key. The object's property initializers run
 * top to bottom, so a group or entry built from another one must stay below it. The URL builders
 * combine the region value with a language read from MMKV, and recordAdvertisingField parses raw
 * advertising bytes for one remote and stores one field as hex text.
 */
package app.device

import app.logging.RenderRegistry as LoggerUtils
import com.melravel.reefcolor.RegionInfo
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.model.entity.DeviceInfo
import com.melravel.reefcolor.utils.AppLanguage
import com.tencent.mmkv.MMKV
import java.util.Locale

/**
 * 集中管理与设备相关的元数据与显示规则。
 *
 * - **静态元数据**：通过 [getDeviceInfo] 将传入的设备标识名映射为只读的 [DeviceInfo]。
 * - **动态样式**：[getStyle] 根据 [DeviceIdentity] 返回 [DeviceDisplayConfig]，
 *   集中维护不同设备类型的标题/连接文案、图标与连接图片。
 */
object DeviceRegistry {
    /**
     * recordAdvertisingField reads only the first element, so any handlers added after it are
     * never used.
     */
    @JvmField
    val advertisingHandlers = listOf(
        AdvertisingRecordConfig()
    )

    /** 遥控器设备列表 */
    @JvmField
    val remoteNames = listOf(
        "MELRAVEL_RC1",
        "Insta360 GPS Remote",
        "Power Handle Action"
    )

    /** RC 系列遥控器 */
    @JvmField
    val rcRemoteNames = listOf(
        "MELRAVEL_RC2",
        "MELRAVEL_FRSS1",
        "MELRAVEL_RCFHG1"
    )

    /** Insta360 GPS Remote WS 与 [rcRemoteNames] 的集合 */
    @JvmField
    val wsRemoteNames: ArrayList<String> = arrayListOf(
        "Insta360 GPS Remote WS",
        *rcRemoteNames.toTypedArray()
    )

    /**
     * Besides grips and lights, this list also holds the "Insta360 GPS Remote WS" remote, and it
     * is concatenated into allRemoteNames. That is why isAnyRemote is true for non-remote devices
     * such as MELRAVEL_IP.
     */
    @JvmField
    val knownNames = listOf(
        "MELRAVEL_MG",
        "MELRAVEL_MG2",
        "Honor Cam_Grip_V1",
        "Kuaishou Live Mic",
        "MELRAVEL_MGP",
        "MELRAVEL_SDC",
        "MELRAVEL_IP",
        "MELRAVEL_IP2",
        "MELRAVEL_IPX",
        "MELRAVEL_S26",
        "Melravel SurgeGrip",
        "MELRAVEL_LT03",
        "MELRAVEL_FS01",
        "MELRAVEL_FS02",
        "Melravel AuraLight",
        "Insta360 GPS Remote WS"
    )

    /** [remoteNames]、[rcRemoteNames] 和 [knownNames] 的总集合 */
    @JvmField
    val allRemoteNames: ArrayList<String> = ArrayList(rcRemoteNames + remoteNames + knownNames)

    /**
     * The two names differ in separator ("_" and "-"). isOtaDevice only ignores letter case, so a
     * name must match one of them exactly apart from case.
     */
    @JvmField
    val otaNames = setOf("WS8100_OTA", "WS8300-OTA")

    /** 主手柄名称集合 */
    @JvmField
    val masterGripNames = setOf("MELRAVEL_IP", "MELRAVEL_IP2", "MELRAVEL_IPX", "MELRAVEL_S26")

    /** 主手柄扩展名称列表 */
    @JvmField
    val masterGripExtendedNames = linkedSetOf("MELRAVEL_IP", "MELRAVEL_IP2", "MELRAVEL_IPX", "MELRAVEL_S26", "Melravel SurgeGrip", "MELRAVEL_LT03", "MELRAVEL_MGP", "MELRAVEL_FS01", "MELRAVEL_FS02", "Melravel AuraLight")

    /** 磁性手电设备名称 */
    @JvmField
    val flashlightNames = setOf("MELRAVEL_LT03", "MELRAVEL_FS01")

    /**
     * Single-element set backing isFs01, kept as a set so that check uses the same any-match form
     * as the other predicates.
     */
    @JvmField
    val fs01Names = setOf("MELRAVEL_FS01")

    /**
     * Unlike masterGripExtendedNames, this set leaves out MELRAVEL_LT03, MELRAVEL_FS02 and
     * Melravel AuraLight, so isProGrip is false for those three.
     */
    @JvmField
    val proGripNames = linkedSetOf("MELRAVEL_IP", "MELRAVEL_IP2", "MELRAVEL_IPX", "MELRAVEL_S26", "Melravel SurgeGrip", "MELRAVEL_MGP", "MELRAVEL_FS01")

    /** 主手柄名称集合 */
    @JvmField
    val masterGripSet = masterGripNames

    /** 扩展主手柄名称集合 */
    @JvmField
    val extendedMasterNames = linkedSetOf("MELRAVEL_IP", "MELRAVEL_IP2", "MELRAVEL_IPX", "MELRAVEL_S26", "Melravel SurgeGrip","MELRAVEL_FS01","MELRAVEL_FS02")

    /** SurgeGrip 专用名称列表（Java 可调用） */
    @JvmField
    val surgeGripNames = listOf("Melravel SurgeGrip")

    /** MGP 专用名称列表（Java 可调用） */
    @JvmField
    val magneticGripProNames = listOf("MELRAVEL_MGP")

    /** AuraLight 专用名称列表（Java 可调用，广播名） */
    @JvmField
    val auraLightNames = listOf("Melravel AuraLight")

    // ---------------------- 显示样式配置 ----------------------

    @JvmField
    val defaultStyle = DeviceDisplayConfig(
        2131951757,
        2131951756,
        2131951758,
        2131755160,
        2131952354,
        2131755162,
        2131951659,
        false
    )

    /**
     * Keys are lowercased with Locale.ROOT because getStyle lowercases the lookup name the same
     * way, which makes the lookup case-insensitive. Only these four names get their own style.
     * Every other name, including MELRAVEL_IP, receives defaultStyle.
     */
    @JvmField
    val styleByName: Map<String, DeviceDisplayConfig> = mapOf(
        "MELRAVEL_MGP".lowercase(Locale.ROOT) to DeviceDisplayConfig.copy(defaultStyle,
            2131755155, 0, 0, 176
        ),
        "Melravel SurgeGrip".lowercase(Locale.ROOT) to DeviceDisplayConfig.copy(defaultStyle,
            2131755232,
            2131952374,
            2131755232, 71
        ),
        "MELRAVEL_FS01".lowercase(Locale.ROOT) to DeviceDisplayConfig.copy(defaultStyle,
            2131755158,
            2131952141,
            2131755156, 199
        ),
        "MELRAVEL_FS02".lowercase(Locale.ROOT) to DeviceDisplayConfig.copy(defaultStyle,
            2131755157,
            2131952141,
            2131755157, 199
        )
    )

    // ---------------------- 静态设备信息配置 ----------------------

    @JvmField
    val unknownDevice = DeviceInfo(
        name = "MELRAVEL_MG",
        title = 2131951898,
        subTitle = 2131951716,
        icon = 2131755153,
        smallIcon = 2131755154,
        gifIcon = 2131886082,
    )

    /**
     * The only entry in this object that sets switchableIconResList, and its first element equals
     * icon. getAllImageResListForDevice returns this list unchanged.
     */
    @JvmField
    val gripProDevice = DeviceInfo(
        name = "MELRAVEL_MGP",
        title = 2131951982,
        subTitle = 0,
        icon = 2131755103,
        smallIcon = 2131755103,
        gifIcon = 0,
        switchableIconResList = listOf(2131755103, 2131755102),
    )

    /**
     * Shares title, icons and gifIcon with unknownDevice and differs only in name and subTitle.
     * kuaishouMicDevice is copied from it, so it must be declared before that entry.
     */
    @JvmField
    val magneticGrip2Device = DeviceInfo(
        name = "MELRAVEL_MG2",
        title = 2131951898,
        subTitle = 2131951955,
        icon = 2131755153,
        smallIcon = 2131755154,
        gifIcon = 2131886082,
    )

    /**
     * This copies unknownDevice, so it keeps the MELRAVEL_MG icons. Only the name, title and
     * connected label differ.
     */
    @JvmField
    val honorGripDevice = unknownDevice.copy(
        name = "Honor Cam_Grip_V1",
        title = 2131951919,
        subTitle = 0
    )

    /**
     * Copy of magneticGrip2Device with only the name replaced, so it keeps every MG2 resource,
     * including subTitle.
     */
    @JvmField
    val kuaishouMicDevice = magneticGrip2Device.copy(name = "Kuaishou Live Mic")

    /**
     * smallIcon is not passed, so this entry takes DeviceInfo's constructor default for it.
     */
    @JvmField
    val surgeGripDevice = DeviceInfo(
        name = "Melravel SurgeGrip",
        title = 2131951899,
        subTitle = 0,
        icon = 2131755097,
        gifIcon = 0
    )

    @JvmField
    val divingCaseDevice = DeviceInfo(
        name = "MELRAVEL_SDC",
        title = 2131951762,
        subTitle = 0,
        icon = 2131755107,
        smallIcon = 2131755108,
        gifIcon = 2131886080
    )

    @JvmField
    val rc1Device = DeviceInfo(
        name = "MELRAVEL_RC1",
        title = 2131951752,
        subTitle = 0,
        icon = 2131755094,
        smallIcon = 2131755094
    )

    @JvmField
    val rc2Device = DeviceInfo(
        name = "MELRAVEL_RC2",
        title = 2131951753,
        subTitle = 0,
        icon = 2131755095,
        smallIcon = 2131755095
    )

    @JvmField
    val frss1Device = DeviceInfo(
        name = "MELRAVEL_FRSS1",
        title = 2131951749,
        subTitle = 0,
        icon = 2131755089,
        smallIcon = 2131755089
    )

    @JvmField
    val rcfhg1Device = DeviceInfo(
        name = "MELRAVEL_RCFHG1",
        title = 2131951754,
        subTitle = 0,
        icon = 2131755096,
        smallIcon = 2131755096
    )

    /**
     * Shares its title value with powerHandleDevice. Only the icon tells the two apart.
     */
    @JvmField
    val insta360GpsRemoteDevice = DeviceInfo(
        name = "Insta360 GPS Remote",
        title = 2131952140,
        icon = 2131755090
    )

    @JvmField
    val insta360GpsRemoteWsDevice = DeviceInfo(
        name = "Insta360 GPS Remote WS",
        title = 2131952008,
        icon = 2131755091
    )

    @JvmField
    val powerHandleDevice = DeviceInfo(
        name = "Power Handle Action",
        title = 2131952140,
        icon = 2131755093
    )

    /**
     * masterGripDevice, masterGrip2Device and masterGripXDevice carry identical resources and
     * differ only in name. A resource change meant for all three has to be made in each.
     */
    @JvmField
    val masterGripDevice = DeviceInfo(
        name = "MELRAVEL_IP",
        title = 2131951984,
        subTitle = 0,
        icon = 2131755164,
        gifIcon = 2131886083
    )

    @JvmField
    val masterGrip2Device = DeviceInfo(
        name = "MELRAVEL_IP2",
        title = 2131951984,
        subTitle = 0,
        icon = 2131755164,
        gifIcon = 2131886083
    )

    @JvmField
    val masterGripXDevice = DeviceInfo(
        name = "MELRAVEL_IPX",
        title = 2131951984,
        subTitle = 0,
        icon = 2131755164,
        gifIcon = 2131886083
    )

    /**
     * Unlike the other master grips, this one uses a different icon and does not pass gifIcon.
     */
    @JvmField
    val masterGripS26uDevice = DeviceInfo(
        name = "MELRAVEL_S26",
        title = 2131951984,
        subTitle = 0,
        icon = 2131755222
    )

    @JvmField
    val magneticFlashlightDevice = DeviceInfo(
        name = "MELRAVEL_LT03",
        title = 2131951981,
        subTitle = 0,
        icon = 2131755088,
        gifIcon = 2131886081
    )

    @JvmField
    val fs01Device = DeviceInfo(
        name = "MELRAVEL_FS01",
        title = 2131951880,
        subTitle = 0,
        icon = 2131755098,
        smallIcon = 2131755099
    )

    @JvmField
    val fs02Device = DeviceInfo(
        name = "MELRAVEL_FS02",
        title = 2131951865,
        subTitle = 0,
        icon = 2131755100,
        smallIcon = 2131755101
    )

    @JvmField
    val auraLightDevice = DeviceInfo(
        name = "Melravel AuraLight",
        title = 2131952383,
        subTitle = 0,
        icon = 2131755086
    )

    // ---------------------- 静态设备信息方法 ----------------------

    /**
     * 通过 [DeviceIdentity] 获取设备键名。
     *
     * @param identity 设备标识信息。
     * @return 设备键名，[identity] 或其标识名为 null 时返回 "unknown"。
     */
    @JvmStatic
    fun getDeviceKey(identity: DeviceIdentity?): String {
        // A null identity and a null identityName both short-circuit to "unknown" before any name
        // matching.
        val name = identity?.identityName ?: return "unknown"
        // Only these names get a fixed key; all others go through toKeyName. So MELRAVEL_IPX gives
        // "melravel_ipx", while MELRAVEL_IP gives "master_grip".
        return when {
            // Matching ignores case, so "melravel_mg" and "MELRAVEL_MG" both map to
            // "magnetic_grip".
            name.equals("MELRAVEL_MG", true) -> "magnetic_grip"
            name.equals("MELRAVEL_MG2", true) -> "magnetic_grip2"
            name.equals("MELRAVEL_MGP", true) -> "magnetic_grip_pro"
            name.equals("MELRAVEL_SDC", true) -> "diving_phone_case"
            name.equals("MELRAVEL_IP", true) -> "master_grip"
            name.equals("MELRAVEL_IP2", true) -> "master_grip2"
            name.equals("MELRAVEL_S26", true) -> "master_grip_s26u"
            name.equals("MELRAVEL_LT03", true) -> "magnetic_flashlight"
            else -> toKeyName(name)
        }
    }

    /**
     * 根据设备名称生成键名。
     *
     * @param name 设备名称
     * @return 规范化的键名
     */
    @JvmStatic
    fun toKeyName(name: String): String {
        // Names containing spaces are listed here because the fallback only lowercases. Without
        // its branch, "Melravel SurgeGrip" would keep the space and become "melravel surgegrip". An
        // unlisted name with spaces keeps them.
        return when {
            // Each listed name maps to its lowercase form with spaces replaced by underscores. For
            // example, "Insta360 GPS Remote WS" becomes "insta360_gps_remote_ws".
            name.equals("Kuaishou Live Mic", true) -> "kuaishou_live_mic"
            name.equals("Melravel SurgeGrip", true) -> "melravel_surgegrip"
            name.equals("Melravel AuraLight", true) -> "melravel_auralight"
            name.equals("Honor Cam_Grip_V1", true) -> "honor_cam_grip_v1"
            name.equals("Insta360 GPS Remote",true)->"insta360_gps_remote"
            name.equals("Insta360 GPS Remote WS",true)->"insta360_gps_remote_ws"
            name.equals("Power Handle Action",true)->"power_handle_action"
            else -> name.lowercase()
        }
    }

    /**
     * 获取指定设备的显示样式。
     */
    @JvmStatic
    fun getStyle(identity: DeviceIdentity?): DeviceDisplayConfig {
        // Null identity or null name both give defaultStyle without touching the map.
        val name = identity?.identityName ?: return defaultStyle
        // Example: "Melravel SurgeGrip" becomes "melravel surgegrip", which matches a styleByName
        // key built the same way.
        val mapKey = name.lowercase(Locale.ROOT)
        return styleByName[mapKey] ?: defaultStyle
    }

    // ---------------------- 静态设备信息方法 ----------------------

    /**
     * 根据设备标识名获取对应的静态 [DeviceInfo]。
     *
     * @param identity 设备标识信息。
     * @return 静态设备信息，未识别设备时返回 [unknownDevice]。
     */
    @JvmStatic
    fun getDeviceInfo(identity: DeviceIdentity): DeviceInfo {
        // identity is non-null here, but a null name equals none of the literals below and falls
        // through to unknownDevice.
        val name = identity.identityName
        return when {
            // Unrecognised names also fall back to unknownDevice, which is the MELRAVEL_MG entry,
            // so the result alone cannot tell MG apart from an unknown device.
            name.equals("MELRAVEL_MG", true) -> unknownDevice
            // Branch order does not matter, because every comparison is a full, case-insensitive
            // equality and no two literals are equal ignoring case.
            name.equals("Honor Cam_Grip_V1", true) -> honorGripDevice
            name.equals("Kuaishou Live Mic", true) -> kuaishouMicDevice
            name.equals("MELRAVEL_MG2", true) -> magneticGrip2Device
            name.equals("MELRAVEL_MGP", true) -> gripProDevice
            name.equals("MELRAVEL_SDC", true) -> divingCaseDevice
            name.equals("MELRAVEL_RC1", true) -> rc1Device
            name.equals("MELRAVEL_RC2", true) -> rc2Device
            name.equals("MELRAVEL_FRSS1", true) -> frss1Device
            name.equals("MELRAVEL_RCFHG1", true) -> rcfhg1Device
            name.equals("MELRAVEL_IP", true) -> masterGripDevice
            name.equals("MELRAVEL_IP2", true) -> masterGrip2Device
            name.equals("MELRAVEL_IPX", true) -> masterGripXDevice
            name.equals("MELRAVEL_S26", true) -> masterGripS26uDevice
            name.equals("Melravel SurgeGrip", true) -> surgeGripDevice
            name.equals("MELRAVEL_LT03", true) -> magneticFlashlightDevice
            name.equals("MELRAVEL_FS01",true) -> fs01Device
            name.equals("MELRAVEL_FS02",true) -> fs02Device
            name.equals("Melravel AuraLight",true) -> auraLightDevice
            name.equals("Insta360 GPS Remote",true)-> insta360GpsRemoteDevice
            name.equals("Insta360 GPS Remote WS",true)-> insta360GpsRemoteWsDevice
            name.equals("Power Handle Action",true)-> powerHandleDevice
            else -> unknownDevice
        }
    }

    /**
     * 获取设备的助手类型。
     *
     * @param identity 设备标识信息（可为 null）
     * @return 助手类型
     */
    @JvmStatic
    fun getAssistantType(identity: DeviceIdentity?): String {
        // A null identity or name becomes the empty string. toKeyName then lowercases it, so the
        // result is also empty.
        val name = identity?.identityName ?: ""
        return when {
            // Only these three names get assistant-specific values. Every other name falls back to
            // toKeyName, not getDeviceKey, so MELRAVEL_IP yields "melravel_ip" here but
            // "master_grip" from getDeviceKey.
            name.equals("MELRAVEL_MG", true) -> "assistant"
            name.equals("MELRAVEL_MG2", true) -> "assistant_lib"
            name.equals("MELRAVEL_SDC", true) -> "dive_shell"
            else -> toKeyName(name)
        }
    }

    /**
     * 获取设备新手教程的路由，即按设备名称得到的设备键名。
     */
    @JvmStatic
    fun getFirmwareRoute(deviceName: String): String = getDeviceKey(DeviceIdentity(deviceName, null))

    /** Every image the device can switch between; empty for a single-image device. */
    @JvmStatic
    fun getAllImageResListForDevice(deviceInfo: DeviceInfo): List<Int> = deviceInfo.switchableIconResList

    /**
     * 获取 h5 隐私政策 URL。
     *
     * @return 隐私政策 URL
     */
    @JvmStatic
    fun getPrivacyPolicyUrl(): String {
        // The region value is joined to the path below with no separator added, so it must already
        // end where "h5/..." can follow directly.
        val site = RegionInfo.getRegionCode()
        // 从本地缓存中读取应用语言设置（key = selected_language）
        val mmkv = try { MMKV.defaultMMKV() } catch (e: Exception) { null }
        // If the default MMKV instance cannot be obtained, the exception is swallowed and the
        // device language is used instead.
        val language = if (mmkv == null) {
            AppLanguage.detectDeviceLanguage()
        } else {
            // A stored code that findLanguageByCode does not recognise also falls back to the
            // device language. So the query always carries some language code.
            val selectedCode = mmkv.getString("selected_language", null)
            if (selectedCode != null) AppLanguage.findLanguageByCode(selectedCode) ?: AppLanguage.detectDeviceLanguage()
            else AppLanguage.detectDeviceLanguage()
        }
        return site + "h5/privacy-policy.html?language=" + language.code + "&theme=black"
    }

    /**
     * 获取 h5 用户协议 URL。
     *
     * @return 用户协议 URL
     */
    @JvmStatic
    fun getUserAgreementUrl(): String {
        // Resolves the language exactly as getPrivacyPolicyUrl does and differs only in the page
        // path. A change to the language rules must be made in both.
        val site = RegionInfo.getRegionCode()
        // 从本地缓存中读取应用语言设置（key = selected_language）
        val mmkv = try { MMKV.defaultMMKV() } catch (e: Exception) { null }
        val language = if (mmkv == null) {
            AppLanguage.detectDeviceLanguage()
        } else {
            val selectedCode = mmkv.getString("selected_language", null)
            if (selectedCode != null) AppLanguage.findLanguageByCode(selectedCode) ?: AppLanguage.detectDeviceLanguage()
            else AppLanguage.detectDeviceLanguage()
        }
        return site + "h5/user-agreement.html?language=" + language.code + "&theme=black"
    }

    /**
     * 判断是否为 MELRAVEL_FS01 磁吸手电。
     *
     * @param identity 设备标识信息，可为 null
     * @return 是 FS01 返回 true
     */
    @JvmStatic
    fun isFs01(identity: DeviceIdentity?): Boolean =
        fs01Names.any { identity?.identityName.equals(it, ignoreCase = true) }

    /**
     * 判断是否为 [wsRemoteNames] 中的遥控器。
     *
     * @param identity 设备标识信息，可为 null
     * @return 是返回 true
     */
    @JvmStatic
    fun isWsRemote(identity: DeviceIdentity?): Boolean =
        wsRemoteNames.any { identity?.identityName.equals(it, ignoreCase = true) }

    /**
     * 判断是否为磁吸手电类设备。
     *
     * @param identity 设备标识信息，可为 null
     * @return 是磁吸手电返回 true
     */
    @JvmStatic
    fun isFlashlight(identity: DeviceIdentity?): Boolean =
        flashlightNames.any { identity?.identityName.equals(it, ignoreCase = true) }

    /**
     * 判断是否为主手柄。
     *
     * @param identity 设备标识信息，可为 null
     * @return 是主手柄返回 true
     */
    @JvmStatic
    fun isMasterGrip(identity: DeviceIdentity?): Boolean =
        masterGripSet.any { identity?.identityName.equals(it, ignoreCase = true) }

    /**
     * 判断是否为 OTA 设备。
     *
     * @param identity 设备标识信息，可为 null
     * @return 是 OTA 设备返回 true
     */
    @JvmStatic
    fun isOtaDevice(identity: DeviceIdentity?): Boolean =
        otaNames.any { identity?.identityName.equals(it, ignoreCase = true) }

    /**
     * 判断是否为扩展主手柄。
     *
     * @param identity 设备标识信息
     * @return 是扩展主手柄返回 true
     */
    @JvmStatic
    fun isMasterGripExtended(identity: DeviceIdentity): Boolean =
        masterGripExtendedNames.any { identity.identityName.equals(it, ignoreCase = true) }

    /**
     * 判断是否为 [remoteNames] 中的遥控器。
     *
     * @param identity 设备标识信息，可为 null
     * @return 是遥控器返回 true
     */
    @JvmStatic
    fun isRemote(identity: DeviceIdentity?): Boolean =
        remoteNames.any { identity?.identityName.equals(it, ignoreCase = true) }

    /**
     * 判断是否在 [allRemoteNames] 中（遥控器、RC 系列及已知设备）。
     *
     * @param identity 设备标识信息，可为 null
     * @return 在集合中返回 true
     */
    @JvmStatic
    fun isAnyRemote(identity: DeviceIdentity?): Boolean =
        allRemoteNames.any { identity?.identityName.equals(it, ignoreCase = true) }

    /**
     * 判断是否为已知的 Melravel/第三方设备。
     *
     * @param identity 设备标识信息，可为 null
     * @return 是已知设备返回 true
     */
    @JvmStatic
    fun isKnownDevice(identity: DeviceIdentity?): Boolean =
        knownNames.any { identity?.identityName.equals(it, ignoreCase = true) }

    /**
     * 判断是否为扩展的主设备集合。
     *
     * @param identity 设备标识信息
     * @return 是扩展主设备返回 true
     */
    @JvmStatic
    fun isExtendedMaster(identity: DeviceIdentity?): Boolean =
        extendedMasterNames.any { identity?.identityName.equals(it, ignoreCase = true) }
    /**
     * Membership test against proGripNames. A null identity gives false, because null equals no
     * listed name.
     */
    @JvmStatic
    fun isProGrip(identity: DeviceIdentity?): Boolean =
        proGripNames.any { identity?.identityName.equals(it, ignoreCase = true) }
    /**
     * Same check as isAuraLight's form but over surgeGripNames, which holds a single name.
     */
    @JvmStatic
    fun isSurgeGrip(identity: DeviceIdentity?): Boolean =
        surgeGripNames.any { identity?.identityName.equals(it, ignoreCase = true) }

    /**
     * 判断是否为 Melravel AuraLight（按广播名）。
     */
    @JvmStatic
    fun isAuraLight(identity: DeviceIdentity?): Boolean =
        identity?.identityName.equals("Melravel AuraLight", true)

    /**
     * 提取广播数据中指定类型的字段，并以十六进制字符串保存。
     */
    @JvmStatic
    fun recordAdvertisingField(identity: DeviceIdentity, source: String, advertisingData: ByteArray?) {
        // deviceName is checked here, not identityName as in the lookups above. Null name and
        // address become empty strings, so the checks below cannot fail on null.
        val deviceName = identity.deviceName ?: ""
        val deviceAddress = identity.deviceAddress ?: ""
        // Full, case-insensitive equality, so "Insta360 GPS Remote WS" does not qualify and
        // returns without logging.
        if (!deviceName.equals("Insta360 GPS Remote", true)) return
        // With an empty handler list the method returns silently. Otherwise the first handler's
        // adType selects the field.
        val handler = advertisingHandlers.firstOrNull() ?: return
        // A blank address cannot form a storage key, so it is logged with the adType as two hex
        // digits (for example 0x0A) and skipped.
        if (deviceAddress.isBlank()) {
            // Each log call is preceded by tag() on the shared helper, so the tag is set again
            // before every message.
            val logger = LoggerUtils.helper
            logger.tag("MelravelDeviceUtil")
            logger.log(
                "Skip advertising field record: missing address source=$source name=$deviceName adType=" + "0x%02X".format(handler.adType)
            )
            return
        }
        // Returns null when the data is null, malformed, or lacks a field of this type. Each such
        // case takes the unavailable branch below.
        val bytes = extractAdvertisingFieldBytes(advertisingData, handler.adType)
        // Each byte is written as two uppercase hex digits separated by spaces. For example, bytes
        // 0x0A and 0xFF become "0A FF".
        val advDataHex = bytes?.joinToString(" ") { "%02X".format(it) }
        if (advDataHex == null) {
            val logger = LoggerUtils.helper
            logger.tag("MelravelDeviceUtil")
            logger.log(
                "Advertising field unavailable source=$source name=$deviceName address=$deviceAddress adType=" + "0x%02X".format(handler.adType)
            )
            return
        }
        // The key is built from the address and adType, so each device and field type gets its own
        // stored value. A later record for the same pair overwrites the earlier one.
        val key = DeviceIdentity.buildAdvertisingFieldKey(deviceAddress, handler.adType)
        // Stores the spaced hex text, not raw bytes, so readers of this key must parse that
        // format.
        MmkvHolder.mmkvStore.encode(key, advDataHex)
        val logger = LoggerUtils.helper
        logger.tag("MelravelDeviceUtil")
        logger.log(
            "Record advertising field source=$source name=$deviceName address=$deviceAddress key=$key adType=" + "0x%02X".format(handler.adType) + " value=$advDataHex"
        )
    }

    /**
     * 按 AD 结构（长度、类型、数据）遍历广播数据，返回指定类型字段的数据部分。
     */
    private fun extractAdvertisingFieldBytes(advertisingData: ByteArray?, adType: Int): ByteArray? {
        // Null input yields null, which the caller treats the same as a missing field.
        if (advertisingData == null) return null
        var offset = 0
        while (offset < advertisingData.size) {
            // Masking with 0xff turns the signed byte into 0..255. Without it, lengths of 0x80 and
            // above would turn negative and the bounds checks would misbehave.
            val length = advertisingData[offset].toInt() and 0xff
            // A zero length byte ends the scan, so any bytes after it are never examined.
            if (length == 0) break
            // The length byte counts the type byte plus the data. For example, a structure at
            // offset 3 with length 3 gives fieldEnd 7, type at index 4 and data at indices 5 and
            // 6.
            val fieldEnd = offset + 1 + length
            // A structure that would run past the array stops parsing. Any field after it is
            // treated as absent rather than read partially.
            if (offset + 1 >= advertisingData.size || fieldEnd > advertisingData.size) break
            val type = advertisingData[offset + 1].toInt() and 0xff
            if (type == adType) {
                // The first structure with a matching type wins, and later ones of the same type
                // are ignored. The data starts after the length and type bytes.
                return advertisingData.copyOfRange(offset + 2, fieldEnd)
            }
            // Skips to the next structure. Since length is at least 1 here, offset always grows
            // and the loop ends.
            offset = fieldEnd
        }
        return null
    }

}
