package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

/** The settling route for ONE order, keyed by its order id. */
@Serializable
data class Settling(val orderId: String)
