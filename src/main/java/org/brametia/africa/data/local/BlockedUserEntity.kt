package org.brametia.africa.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A user this account has blocked. */
@Entity(tableName = "blocked_user")
data class BlockedUserEntity(@PrimaryKey val userId: String)
