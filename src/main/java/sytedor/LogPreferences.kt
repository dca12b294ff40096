/*
 * Adds to every Context a Preferences DataStore named "log_preferences". The delegate yields one
 * instance for that name.
 */
package sytedor

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.logDataStore: DataStore<Preferences> by preferencesDataStore(name = "log_preferences")
