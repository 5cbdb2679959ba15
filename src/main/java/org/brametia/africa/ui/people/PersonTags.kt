package org.brametia.africa.ui.people

/** Test tags of the person profile and block controls. */
object PersonTags {
    /**
     * Each value must stay unique and unchanged, since lookups match the exact tag string.
     */
    const val NAME = "person-name"
    const val MESSAGE = "person-message"
    const val PAY = "person-pay"
    const val MOVEMENTS = "person-movements"
    const val REPORT = "person-report"
    const val REPORTED = "person-reported"
    const val BLOCK = "person-block"
    const val UNBLOCK = "person-unblock"
    const val EMPTY = "person-empty"
}
