package org.brametia.africa.core

/** A language the app offers: its code, its own name for itself, and its resource qualifier. */
data class Language(val code: String, val endonym: String, val resourceTag: String)
