/*
 * Declares a serializable singleton with no properties, so navigating to it carries no arguments.
 */
package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

@Serializable object Buy
