/*
 * Declares a field-less serializable object, which can serve as an argument-free navigation route.
 */
package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

@Serializable object Blocked
