package org.brametia.africa.ui.money

/** Refusal reason: the device has no lock screen set up. */
const val REFUSAL_NO_LOCK_SCREEN = "no_lock_screen"

/** Refusal reason: no account is set up on this device. */
const val REFUSAL_NO_ACCOUNT = "no_account"

/** Refusal reason: a session exists but is not authorised. */
const val REFUSAL_NOT_AUTHORISED = "not_authorised"

/** Refusal reason: the gate produced no verdict. Distinct from [REFUSAL_NOT_AUTHORISED]. */
const val REFUSAL_GATE_UNAVAILABLE = "gate_unavailable"
