package org.brametia.africa.ui.money

/** What the waiting card shows for one leg. */
internal enum class SettlingStatus { Pending, Done, Failed }
