/*
 * A serializable object with no fields, so every reference names one value.
 */
package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

@Serializable
object Country
