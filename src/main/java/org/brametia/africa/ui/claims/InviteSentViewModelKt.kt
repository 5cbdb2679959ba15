package org.brametia.africa.ui.claims

import org.brametia.africa.core.isoToEpochMillisOrNull
import kotlin.math.ceil

/** Identifier kind for an email recipient. */
internal const val KIND_EMAIL = "email"

/** Claim status while escrow is still being set up. */
internal const val STATUS_PREPARING = "preparing"

/** Claim status polled after a take-back. */
internal const val STATUS_PENDING = "pending"

/** Whole days, rounded up, from [nowMillis] until the ISO-8601 [expiry]; null when it does not parse. */
internal fun reminderDays(expiry: String, nowMillis: Long): Int? =
    isoToEpochMillisOrNull(expiry)?.let { ceil((it - nowMillis) / 86_400_000.0).toInt() }
