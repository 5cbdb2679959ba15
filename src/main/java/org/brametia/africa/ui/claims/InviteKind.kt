package org.brametia.africa.ui.claims

/** How the invited person is reached. */
enum class InviteKind { PHONE, EMAIL }
