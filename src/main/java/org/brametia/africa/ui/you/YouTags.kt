/*
 * Gathers the YOU screen's tag strings as compile-time constants, each prefixed "you-", so one
 * value can serve both the tagged control and any test that looks it up; every value must stay
 * unique, since a duplicate would make two nodes match one lookup.
 */
package org.brametia.africa.ui.you

/**
 * Compose test tags for the YOU screen.
 */
object YouTags {
    const val PHONE = "you-phone"

    const val DISCOVERABLE = "you-discoverable"

    const val DATA_SAVER = "you-data-saver"

    const val NAME = "you-name"

    const val NAME_FIELD = "you-name-field"

    const val NAME_SAVE = "you-name-save"

    const val AVATAR = "you-avatar"

    const val AVATAR_CHANGE = "you-avatar-change"

    const val AVATAR_REMOVE = "you-avatar-remove"

    const val AVATAR_FAILED = "you-avatar-failed"

    const val HANDOVER_ALERT = "you-handover-alert"

    const val BLOCKED = "you-blocked"

    const val SECURITY = "you-security"

    const val RECOVERY = "you-recovery"

    const val VOUCH = "you-vouch"

    const val LANGUAGE = "you-language"

    const val COUNTRY = "you-country"

    const val REPORT = "you-report"

    const val TERMS = "you-terms"

    const val VERSION = "you-version"

    const val SIGN_OUT = "you-sign-out"

    /**
     * Kept distinct from SIGN_OUT so the confirm step can be told apart from the first sign-out
     * control.
     */
    const val SIGN_OUT_CONFIRM = "you-sign-out-confirm"
}
