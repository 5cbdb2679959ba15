/*
 * Serializable singleton with no fields, so every reference is the same single instance.
 */
package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

@Serializable
object Conversations
