package org.brametia.africa.core

private val ISO = Regex(
  """^(\d{4})-(\d{2})-(\d{2})[Tt ](\d{2}):(\d{2})(?::(\d{2}))?(?:\.(\d{1,9}))?\s*([Zz]|[+-]\d{2}:?\d{2})?$""",
)

/** Parses an ISO-8601 timestamp to epoch millis; 0 when blank or unparseable. */
fun isoToEpochMillis(value: String?): Long = isoToEpochMillisOrNull(value) ?: 0L

/**
 * Parses an ISO-8601/RFC-3339 timestamp (Z or ±HH[:]MM) to epoch millis, or null
 * when it is blank or unparseable. Pure (no platform clock).
 */
fun isoToEpochMillisOrNull(value: String?): Long? {
  val text = value?.trim().orEmpty()
  if (text.isEmpty()) return null
  val m = ISO.matchEntire(text) ?: return null
  val g = m.groupValues
  fun part(index: Int): Int = g[index].ifEmpty { "0" }.toInt()
  // The fraction is truncated to milliseconds: ".5" gives 500 and ".123456" gives 123.
  val millis = g[7].take(3).padEnd(3, '0').toInt()
  val days = daysFromCivil(part(1), part(2), part(3))
  val utc = days * 86_400_000L +
    part(4) * 3_600_000L +
    part(5) * 60_000L +
    part(6) * 1_000L + millis
  // Subtracting the offset converts local time to UTC; "+02:00" subtracts 7_200_000.
  return utc - offsetMillis(g[8])
}

/**
 * Counts from March so the leap day ends the year; 719468 moves day zero to 1970-01-01, so (1970,
 * 1, 1) gives 0.
 */
private fun daysFromCivil(year: Int, month: Int, day: Int): Long {
  val y = (if (month <= 2) year - 1 else year).toLong()
  val era = (if (y >= 0) y else y - 399) / 400
  val yoe = y - era * 400
  val doy = (153 * (if (month > 2) month - 3 else month + 9) + 2) / 5 + day - 1
  val doe = yoe * 365 + yoe / 4 - yoe / 100 + doy
  return era * 146097 + doe - 719468
}

private fun offsetMillis(zone: String): Long {
  if (zone.isEmpty() || zone.equals("Z", ignoreCase = true)) return 0
  val sign = if (zone[0] == '-') -1 else 1
  // Removing the colon makes "+05:30" and "+0530" both read as 5 hours 30 minutes.
  val offset = zone.drop(1).replace(":", "")
  val hours = offset.take(2).toIntOrNull() ?: return 0
  val minutes = offset.drop(2).take(2).toIntOrNull() ?: 0
  return sign * (hours * 3_600_000L + minutes * 60_000L)
}
