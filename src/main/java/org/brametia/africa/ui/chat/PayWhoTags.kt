package org.brametia.africa.ui.chat

/**
 * Stable test tags for PayWho. Each member row gets `paywho-<userId>` so
 * tests resolve a row by id.
 */
object PayWhoTags {
    const val EMPTY = "paywho-empty"
    const val UNREACHABLE = "paywho-unreachable"

    /**
     * A userId "u7" gives "paywho-u7"; userId "empty" equals EMPTY.
     */
    fun member(userId: String): String = "paywho-$userId"
}
