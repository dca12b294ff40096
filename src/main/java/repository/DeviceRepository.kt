package repository

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton repository of paired devices, handed to DeviceInfoModel.
 */
@Singleton
class DeviceRepository @Inject constructor()
