package org.brametia.africa.ui.list

import android.content.res.Resources
import org.brametia.africa.R

/**
 * Relative "sent … ago" token for a pending claim row.
 * Buckets the gap coarsely (minutes < hour < day < week, then weeks) and tokenizes via plurals.
 * A zero/negative instant renders empty.
 *
 * Pure — never reads the clock: [nowMillis] is the reference instant the token is computed
 * against, supplied by the caller.
 */
public fun timeAgo(res: Resources, epochMillis: Long, nowMillis: Long): String {
    if (epochMillis <= 0L) return ""
    val d = nowMillis - epochMillis
    return when {
        // A future instant gives a negative gap, which also lands here.
        d < MINUTE -> res.getString(R.string.list_time_now)
        d < HOUR -> abbreviate(res, R.plurals.list_time_minutes, d / MINUTE)
        d < DAY -> abbreviate(res, R.plurals.list_time_hours, d / HOUR)
        // Integer division floors: a 90-minute gap is 5,400,000 ms, which gives 1 hour.
        d < WEEK -> abbreviate(res, R.plurals.list_time_days, d / DAY)
        else -> abbreviate(res, R.plurals.list_time_weeks, d / WEEK)
    }
}

private fun abbreviate(res: Resources, plural: Int, n: Long): String {
    // getQuantityString takes an Int, so clamping stops a huge count from wrapping negative.
    val q = n.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
    return res.getQuantityString(plural, q, q)
}

private const val MINUTE = 60_000L
private const val HOUR = 3_600_000L
private const val DAY = 86_400_000L
private const val WEEK = 7 * DAY
