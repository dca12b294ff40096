/*
 * Declares a preferences DataStore backed by the watermark_settings file as a Context extension,
 * and WatermarkStore returns that store for a given context.
 */
package app.watermark

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// 创建 DataStore 实例
val Context.watermarkDataStore: DataStore<Preferences> by preferencesDataStore(name = "watermark_settings")

object WatermarkStore {
    // The preferencesDataStore delegate keeps one instance per process, so repeated calls share a
    // single store.
    fun getWatermarkData(context: Context): DataStore<Preferences> = context.watermarkDataStore
}
