/*
 * Fixed language tag strings; row tags append a language tag.
 */
package org.brametia.africa.ui.you

object LanguageTags {
    const val LIST = "language-list"
    const val NOT_YET = "language-not-yet"
    const val ROW_PREFIX = "language-" // + tag
}
