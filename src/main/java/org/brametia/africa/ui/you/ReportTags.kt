/*
 * Tags for ReportScreen; REASON_PREFIX and PERSON_PREFIX end with a hyphen, ready for an appended
 * suffix.
 */
package org.brametia.africa.ui.you

/** Stable testTags for ReportScreen. */
object ReportTags {
    const val NO_PEOPLE = "report-no-people"
    const val PEOPLE = "report-people"
    const val SEND = "report-send"
    const val REASON_PREFIX = "report-reason-"
    const val PERSON_PREFIX = "report-person-"
}
