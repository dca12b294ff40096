package di

import com.melravel.reefcolor.domain.manager.FirmwareParamManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Lets DeviceProtocolManager fetch the singleton FirmwareParamManager through EntryPointAccessors.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface FirmwareParamEntryPoint {
    fun firmwareParamManager(): FirmwareParamManager
}
