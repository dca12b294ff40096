/*
 * Holds the single shared Migration1To2 instance, created once when the object is first used.
 */
package database

import com.melravel.reefcolor.di.Migration1To2
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * 数据库迁移：AppDatabase 的 Room 构建器注册这里的每一个迁移。
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseMigrations {
    val MIGRATION_1_2 = Migration1To2()
}
