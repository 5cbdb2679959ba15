/*
 * String constants that tests use to find receive elements, so each value must stay unique for a
 * lookup to match only its intended node.
 */
package org.brametia.africa.ui.money

/** Test tags for the receive surfaces. */
internal object ReceiveTags {
    const val DISCLOSURE = "receive-network-disclosure"
    const val COPY = "receive-network-copy"
    const val ADDRESS = "receive-network-address"
    const val ADDRESS_PENDING = "receive-network-pending"
    const val QR = "receive-network-qr"
    const val PHONE = "receive-phone"
}
