package org.brametia.africa.data.session

/**
 * What auth needs from the session store. Narrow on purpose, so auth logic
 * can depend on this rather than the concrete [SessionStore].
 */
interface SessionWriter {
    /**
     * Assigning null to any of these properties deletes the stored value.
     */
    var token: String?
    var userId: String?
    var phone: String?
    fun clear()
}
