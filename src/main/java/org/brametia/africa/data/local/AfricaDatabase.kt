package org.brametia.africa.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration

/** The local mirror: messages, conversations, the outbox and the block list. */
@Database(
    entities = [MessageEntity::class, ConversationEntity::class, OutboxEntity::class, BlockedUserEntity::class],
    version = 1,
    exportSchema = false,
)
@TypeConverters(Converters::class)
abstract class AfricaDatabase : RoomDatabase() {
    abstract fun messages(): MessageDao
    abstract fun conversations(): ConversationDao
    abstract fun outbox(): OutboxDao
    abstract fun blocks(): BlockDao

    companion object {
        /** One entry per schema version after 1. */
        val MIGRATIONS: Array<Migration> = emptyArray()
    }
}
