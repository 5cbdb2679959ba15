package org.brametia.africa.ui.nav

import kotlinx.serialization.Serializable

/** The cash-in (buy) sub-graph; its start destination is [Buy]. */
@Serializable object CashIn
