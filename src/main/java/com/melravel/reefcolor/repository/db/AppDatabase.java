/*
 * Room database over the CollectionUtils and AnalyticsEventEntity tables at schema version 2, with
 * schema export off; its two abstract DAO getters are implemented in AppDatabase_Impl.
 */
package com.melravel.reefcolor.repository.db;

import pairing.CollectionUtils;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.bridge.ActionDispatcher;
import app.bridge.AnalyticsEventDao;
import com.melravel.reefcolor.model.analytics.AnalyticsEventEntity;

@StabilityInferred(parameters = 0)
@Database(entities = {CollectionUtils.class, AnalyticsEventEntity.class}, version = 2, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ActionDispatcher pairedDeviceDao();
    public abstract AnalyticsEventDao analyticsEventDao();
}
