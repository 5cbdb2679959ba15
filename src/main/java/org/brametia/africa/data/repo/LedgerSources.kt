package org.brametia.africa.data.repo

import org.brametia.africa.data.remote.ClaimResponse
import org.brametia.africa.data.remote.MovementResponse
import org.brametia.africa.data.remote.OrderResponse
import org.brametia.africa.data.remote.PaymentResponse

// The inputs into ledger assembly, kept as a plain value.
data class LedgerSources(
    val movements: List<MovementResponse> = emptyList(),
    val payments: List<PaymentResponse> = emptyList(),
    val claims: List<ClaimResponse> = emptyList(),
    val orders: List<OrderResponse> = emptyList(),
    val notes: Map<String, String> = emptyMap(),
    val counterparties: Map<String, ConversationBrief> = emptyMap(),
    val complete: Boolean = true,
)
