/*
 * Four fixed recovery tag strings, each starting with the recovery prefix.
 */
package org.brametia.africa.ui.you

object RecoveryTags {
    const val SAME_NUMBER = "recovery-same-number"
    const val NEW_NUMBER = "recovery-new-number"
    const val MOVE = "recovery-move"
    const val BOUNDARY = "recovery-boundary"
}
