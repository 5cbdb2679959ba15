/*
 * Serializable route object for the cash-out destination, which takes no arguments.
 */
package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

@Serializable
object CashOut
