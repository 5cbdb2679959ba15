/*
 * Serializable value whose single required field, with no default, selects a ContactsPurpose.
 */
package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

@Serializable
data class Contacts(val purpose: ContactsPurpose)
