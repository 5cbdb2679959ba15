package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

/**
 * Person detail route, built from (userId, name). [conversationId] defaults
 * to an empty string when none is given.
 */
@Serializable
data class Person(val userId: String, val name: String, val conversationId: String = "")
