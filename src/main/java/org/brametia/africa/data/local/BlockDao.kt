package org.brametia.africa.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BlockDao {
    @Query("SELECT EXISTS(SELECT 1 FROM blocked_user WHERE userId = :userId)")
    fun observeBlocked(userId: String): Flow<Boolean>

    @Query("SELECT userId FROM blocked_user")
    suspend fun all(): List<String>

    /** Blocking someone already blocked is a no-op. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(row: BlockedUserEntity)

    @Query("DELETE FROM blocked_user WHERE userId = :userId")
    suspend fun delete(userId: String)
}
