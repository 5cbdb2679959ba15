package org.brametia.africa.ui.you

/** A language the catalogue exposes as a selectable UI language. */
data class UiLanguage(val code: String, val label: String)
