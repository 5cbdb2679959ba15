/*
 * Declares a serializable object with no fields, usable as a parameterless destination key.
 */
package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

@Serializable object BuyRail
