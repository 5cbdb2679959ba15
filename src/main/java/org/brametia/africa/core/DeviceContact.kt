/*
 * Holds one address-book entry: a display name and its phone number.
 */
package org.brametia.africa.core

data class DeviceContact(val name: String, val handle: String)
