package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

/** Route to a partner widget loaded from [url]. */
@Serializable data class PartnerWidget(val url: String)
