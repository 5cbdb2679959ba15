package org.brametia.africa.core

import android.content.Context
import android.provider.ContactsContract

object AddressBook {
  /** Read up to [limit] contacts from the system address book, de-duplicated
   * by normalized phone number. */
  fun read(context: Context, limit: Int = 100): List<DeviceContact> {
    val uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
    val projection = arrayOf(
      ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
      ContactsContract.CommonDataKinds.Phone.NUMBER,
    )
    val seen = LinkedHashMap<String, DeviceContact>()
    // A failed query, such as a SecurityException without contacts permission, yields an empty
    // list instead of throwing.
    runCatching {
      context.contentResolver.query(uri, projection, null, null, "display_name ASC")
    }.getOrNull()?.use { cursor ->
      while (cursor.moveToNext() && seen.size < limit) {
        val name = cursor.getString(0)?.trim().orEmpty()
        val number = cursor.getString(1)?.trim().orEmpty()
        if (number.isEmpty()) continue
        // Keep only digits and '+' so differently formatted copies of a number collapse.
        val key = number.filter { it.isDigit() || it == '+' }
        // Keys shorter than six characters are skipped as too short to be a phone number.
        if (key.length < 6) continue
        // The first row for a key wins, and a blank name falls back to the number as written.
        seen.putIfAbsent(key, DeviceContact(name.ifEmpty { number }, number))
      }
    }
    return seen.values.toList()
  }
}
