/*
 * Holds seven compile-time string constants in one object, so every caller shares the same
 * spelling.
 */
package org.brametia.africa.ui.auth

object SetupTags {
    const val PHONE = "phone"
    const val CODE = "code"
    const val SUBMIT = "submit"
    const val LANGUAGE = "setup-language"
    const val NAME = "setup-name"
    const val LOCK_ACTION = "setup-lock-action"
    const val LOCK_REQUIRED = "setup-lock-required"
}
