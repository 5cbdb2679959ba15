/*
 * Fixed string tags, one per part of the handover flow; every value starts with the same handover
 * prefix.
 */
package org.brametia.africa.ui.you

object HandoverTags {
    const val OLD_PHONE = "handover-old-phone"
    const val PATH_A = "handover-path-a"
    const val PATH_B = "handover-path-b"
    const val CODE = "handover-code"
    const val WINDOW = "handover-window"
    const val BOUNDARY = "handover-boundary"
    const val TARGETED = "handover-targeted"
    const val SUBMIT_CODE = "handover-submit-code"
    const val COMPLETE = "handover-complete"
    /**
     * Its value is distinct from PATH_B's, so the two tags never match each other.
     */
    const val PATH_B_OFF = "handover-path-b-off"
    const val ERROR = "handover-error"
    const val CANCEL = "handover-cancel"
    const val STOP = "handover-stop"
    const val DONE = "handover-done"
}
