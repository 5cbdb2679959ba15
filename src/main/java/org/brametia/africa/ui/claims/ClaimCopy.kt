package org.brametia.africa.ui.claims

import android.content.res.Resources
import org.brametia.africa.R

/** The line telling the sender an invite waits with no time limit. */
val ESCROW_NO_TIMER = R.string.claim_escrow_no_timer

/** When the next reminder goes out, from [reminderDays]; null or past reads as any time now. */
fun reminderIn(res: Resources, days: Int?): String = when {
    days == null || days <= 0 -> res.getString(R.string.claim_reminder_passed)
    days == 1 -> res.getString(R.string.claim_reminder_tomorrow)
    else -> res.getQuantityString(R.plurals.claim_reminder_in_days, days, days)
}
