package org.brametia.africa.ui.claims

/** Identifier kind for an email recipient. */
internal const val KIND_EMAIL = "email"

/** Claim status while escrow is still being set up. */
internal const val STATUS_PREPARING = "preparing"

/** Claim status polled after a take-back. */
internal const val STATUS_PENDING = "pending"
