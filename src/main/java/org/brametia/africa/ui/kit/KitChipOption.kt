package org.brametia.africa.ui.kit

/** One chip of [KitChipsWrap]: [value] is what is selected, [label] what is shown. */
data class KitChipOption(val value: String, val label: String)
