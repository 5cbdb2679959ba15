package org.brametia.africa.claims

/**
 * Who a claim was sent to: a handle and an optional name. [display] falls back to the handle
 * when there is no name.
 */
data class ClaimRecipient(
    val handle: String,
    val name: String?,
) {
    /**
     * Only a null name falls back, so an empty name is shown as empty.
     */
    val display: String get() = name ?: handle
}
