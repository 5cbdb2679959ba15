package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

/** The buy verification step; the widget URL comes from the buy view model. */
@Serializable object BuyVerify
