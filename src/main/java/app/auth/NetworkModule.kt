package app.auth

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Network module handed to the singleton component by AppComponentSupplier. The OkHttp client,
 * the AuthInterceptor and the Retrofit ApiService it stands for are built in SwitchingProvider.
 */
@Module
@InstallIn(SingletonComponent::class)
class NetworkModule
