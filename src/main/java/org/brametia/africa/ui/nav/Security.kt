/*
 * Declares Security as a serializable singleton route that needs no arguments to navigate.
 */
package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

@Serializable
object Security
