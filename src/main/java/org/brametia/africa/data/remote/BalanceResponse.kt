/*
 * Holds one asset's balance, with both amounts kept as strings beside a decimals count.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class BalanceResponse(
    val asset: String,
    val decimals: Int,
    val total: String,
    val spendable: String,
)
