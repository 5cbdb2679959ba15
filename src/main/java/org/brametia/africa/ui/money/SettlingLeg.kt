package org.brametia.africa.ui.money

/** Which waiting leg a settlement is on. */
internal enum class SettlingLeg { CashOut, SendOut }
