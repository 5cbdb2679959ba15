package org.brametia.africa.ui.ramp

/** One labelled line Buy shows verbatim. */
data class RailLine(
    val label: String?,
    val labelRes: Int,
    val value: String,
    val copyable: Boolean = true,
)
