package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

/** The receive flow route, carrying the phone and TRON address. */
@Serializable
data class Receive(val phone: String, val tronAddress: String)
