/*
 * Room migration from schema 1 to 2 that only creates the analytics_events table; IF NOT EXISTS
 * leaves an existing table untouched, and uploaded defaults to 0 for inserted rows.
 */
package com.melravel.reefcolor.di

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * 数据库迁移策略
 * 从版本1升级到版本2：添加analytics_events表
 */
class Migration1To2 : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // 创建分析事件表
        database.execSQL(
            """
                CREATE TABLE IF NOT EXISTS analytics_events (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    eventId TEXT NOT NULL,
                    json TEXT NOT NULL,
                    timestamp INTEGER NOT NULL,
                    uploaded INTEGER NOT NULL DEFAULT 0
                )
            """
        )
    }
}
