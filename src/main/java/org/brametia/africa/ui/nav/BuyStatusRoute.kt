package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

/** The status of one buy order, keyed by its order id. */
@Serializable data class BuyStatusRoute(val orderId: String)
