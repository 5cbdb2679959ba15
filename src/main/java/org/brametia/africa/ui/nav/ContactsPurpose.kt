/*
 * Serializable enum with exactly two values, MESSAGE and PAY, held by Contacts.purpose.
 */
package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

@Serializable
enum class ContactsPurpose {
    MESSAGE,
    PAY
}
