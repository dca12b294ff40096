package core

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Singleton module named in the root component. Its bindings (Gson, the analytics and firmware
 * managers) are built by hand in SwitchingProvider.
 */
@Module
@InstallIn(SingletonComponent::class)
object CoreModule
