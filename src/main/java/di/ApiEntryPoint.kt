package di

import app.auth.ApiService
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Lets code that is not injected fetch the singleton ApiService through EntryPointAccessors.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface ApiEntryPoint {
    fun api(): ApiService
}
