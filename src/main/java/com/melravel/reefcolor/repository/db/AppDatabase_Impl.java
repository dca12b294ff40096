/*
 * Concrete AppDatabase that gives Room its open delegate and an invalidation tracker over the
 * paired_devices and analytics_events tables. It clears the same two tables on request and reports
 * no type converters, auto-migration specs or auto-migrations. It hands out the two DAOs, each
 * created on its first request and cached. The check is made outside a lock on the database object
 * and again inside it, so concurrent callers all receive one instance per DAO.
 */
package com.melravel.reefcolor.repository.db;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegateMarker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import schema.DatabaseOpenDelegate;

import app.bridge.ActionDispatcher;
import dao.AnalyticsEventAdapter;
import app.bridge.AnalyticsEventDao;
import app.bridge.AnalyticsEventDaoImpl;
import dao.AnalyticsEventStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that a DAO assigned inside the lock is seen fully built by threads that read the
  // field without locking.
  public volatile ActionDispatcher _pairedDeviceDao;

  // Typed as the implementation class, while analyticsEventDao returns it as the AnalyticsEventDao
  // interface.
  public volatile AnalyticsEventDaoImpl _analyticsEventDao;

  @Override
  @NonNull
  public RoomOpenDelegateMarker createOpenDelegate() {
    // A new delegate is made on each call and bound to this database.
    final RoomOpenDelegateMarker _openDelegate = new DatabaseOpenDelegate(this);
    return _openDelegate;
  }

  // DatabaseOpenDelegate lives outside this class, so it starts the tracker through here on open.
  public void initInvalidationTracker(@NonNull SQLiteConnection connection) {
    internalInitInvalidationTracker(connection);
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Watches the two entity tables by name; the empty maps mean there are no shadow tables and no
    // views to track.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "paired_devices","analytics_events");
  }

  @Override
  public void clearAllTables() {
    // Empties the same two tables the tracker watches, so a table added to the database needs
    // adding to both lists.
    performClear(false, "paired_devices","analytics_events");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO maps to an empty list, meaning neither DAO needs a type converter.
    _typeConvertersMap.put(ActionDispatcher.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AnalyticsEventDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Always empty, so Room runs no auto-migrations for this database.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ActionDispatcher pairedDeviceDao() {
    if (_pairedDeviceDao != null) {
      return _pairedDeviceDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because another thread may have created the DAO between the
        // first check and taking the lock.
        if(_pairedDeviceDao == null) {
          _pairedDeviceDao = new ActionDispatcher(this);
        }
        return _pairedDeviceDao;
      }
    }
  }

  @Override
  public AnalyticsEventDao analyticsEventDao() {
    if (_analyticsEventDao != null) {
      return _analyticsEventDao;
    } else {
      synchronized(this) {
        if(_analyticsEventDao == null) {
          // Built with an adapter and two statement objects that differ only in their integer
          // argument, and stored in the field only after construction is complete.
          AnalyticsEventDaoImpl analyticsEventDaoImpl = new AnalyticsEventDaoImpl(this,
          new AnalyticsEventAdapter(1),
          new AnalyticsEventStatement(0),
          new AnalyticsEventStatement(1));
          _analyticsEventDao = analyticsEventDaoImpl;
        }
        return _analyticsEventDao;
      }
    }
  }
}
