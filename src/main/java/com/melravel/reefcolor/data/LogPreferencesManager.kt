/*
 * Persists one log-enabled flag in logDataStore. saveLogEnabled writes it inside a suspending
 * edit, and getLogEnabledSync blocks the calling thread until the first stored snapshot arrives.
 */
package com.melravel.reefcolor.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import sytedor.logDataStore

/**
 * 日志偏好设置管理器
 */
class LogPreferencesManager(private val context: Context) {
    
    /**
     * 保存日志启用状态
     */
    suspend fun saveLogEnabled(enabled: Boolean) {
        val dataStore = context.logDataStore
        dataStore.edit { preferences ->
            preferences[LOG_ENABLED_KEY] = enabled
        }
    }
    
    /**
     * 获取日志启用状态（同步方式）
     */
    fun getLogEnabledSync(): Boolean = runBlocking {
        val dataStore = context.logDataStore
        val preferences = dataStore.data.first()
        // A key that was never saved reads as false.
        preferences[LOG_ENABLED_KEY] ?: false  // 默认关闭日志
    }
    
    companion object {
        private val LOG_ENABLED_KEY = booleanPreferencesKey("log_enabled")
    }
}
