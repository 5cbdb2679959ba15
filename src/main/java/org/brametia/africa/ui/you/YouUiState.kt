package org.brametia.africa.ui.you

import java.util.Locale

import org.brametia.africa.data.remote.CountryResponse
import org.brametia.africa.data.remote.HandoverResponse
import org.brametia.africa.data.remote.MeResponse

/**
 * State of the YOU screen: identity and preferences, the countries list, and the
 * standing handover invitation. A countries fetch that does not land leaves
 * [markets] null, and the picker falls back to the beachhead list.
 */
data class YouUiState(
    /** The caller's own number. */
    val phone: String = "",
    val me: MeResponse? = null,

    /** `GET /v1/countries` payload; null until the first fetch lands. */
    val markets: List<CountryResponse>? = null,

    /** The standing handover invitation, or null. */
    val handover: HandoverResponse? = null,

    val attestable: Int = 0,

    /** True until the first fetch resolves. */
    val loading: Boolean = true,

    /** Sign-out in flight. */
    val signingOut: Boolean = false,

    /** An avatar write in flight. */
    val savingAvatar: Boolean = false,

    /** Last avatar upload failed. */
    val avatarFailed: Boolean = false,
) {
    /**
     * Before the profile loads (me null) these getters give defaults, so the screen renders
     * without waiting; data saver reads off.
     */
    val dataSaver: Boolean get() = me?.dataSaver ?: false
    /**
     * Discoverable defaults to true, not false, so the toggle shows on until the profile says
     * otherwise; a loaded false still reads false.
     */
    val discoverable: Boolean get() = me?.discoverable ?: true
    /**
     * A blank or whitespace-only name counts as unset, so callers deal with null only and never
     * with empty text.
     */
    val displayName: String? get() = me?.displayName?.takeIf { it.isNotBlank() }

    /** The uploaded avatar's media id (null when unset or blank). */
    val avatarMediaId: String? get() = me?.avatarMediaId?.takeIf { it.isNotBlank() }

    /** The declared country code (null = unset). */
    val countryCode: String? get() = me?.country

    /**
     * The declared country's display name: the markets list's name when it has the
     * code, else the platform's country name for the default locale.
     */
    val countryLabel: String?
        get() = countryCode?.let { code ->
            pickerMarkets.firstOrNull { it.code.equals(code, true) }?.name
                ?: countryName(code, Locale.getDefault())
        }

    /** The fetched list when non-empty, else the beachhead list; never null. */
    val pickerMarkets: List<CountryResponse> get() = markets?.takeIf { it.isNotEmpty() } ?: BEACHHEAD_MARKETS

    /** The declared language's endonym, see [languageNameFor]. */
    val languageLabel: String get() = languageNameFor(me?.language)

    /** Whether this device is the target of the standing handover invitation. */
    val targetedByHandover: Boolean get() = handover?.role == ROLE_TARGET
}
