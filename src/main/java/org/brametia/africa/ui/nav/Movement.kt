package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

/** Navigation route to a single entry, identified by its entry id. */
@Serializable data class Movement(val entryId: String)
