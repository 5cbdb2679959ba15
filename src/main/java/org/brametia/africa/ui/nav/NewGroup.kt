package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

/** Route for creating a new group; carries no arguments. */
@Serializable object NewGroup
