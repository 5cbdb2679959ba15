package org.brametia.africa.ui.ramp

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.brametia.africa.R
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitChips
import org.brametia.africa.ui.kit.KitKeypad
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitProviderRow
import org.brametia.africa.ui.kit.KitQLine
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSectionHead
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.kitCard
import org.brametia.africa.ui.kit.tag
import org.brametia.africa.ui.money.localMoney

/** The dollar amounts offered as the quick presets on Buy. */
val BUY_PRESETS = listOf("10", "25", "50", "100")

/** The Buy screen: the partner's quote for a dollar amount, the pay-in rails
 *  of the selected country, the partners to buy from, and the merchant line.
 *  The app's own fee is shown as $0.00.
 */
@Composable
fun BuyScreen(
    state: BuyUiState,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onKey: (String) -> Unit = {},
    onPreset: (String) -> Unit = {},
    onCountry: (String) -> Unit = {},
    onProvider: (String) -> Unit = {},
    onContinue: () -> Unit = {},
) {
    // Scrolling is off for the whole screen, so the form's content must fit the available height.
    KitScreen(
        modifier = modifier,
        topBar = {
            KitAppBar(
                title = stringResource(R.string.ramp_buy_title),
                onBack = onBack,
            )
        },
        footer = {
            val who = state.providerName ?: stringResource(R.string.ramp_our_partner)
            Column(
                modifier = Modifier.padding(horizontal = KitSpace.gutter, vertical = 12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Only the label changes while opening; whether the button can be pressed depends
                // solely on canContinue.
                val continueLabel = if (state.opening) {
                    stringResource(R.string.ramp_buy_opening_with, who)
                } else {
                    stringResource(R.string.ramp_buy_continue_with, who)
                }
                KitButton(
                    text = continueLabel,
                    onClick = onContinue,
                    enabled = state.canContinue,
                    tag = "buy-continue",
                )
                // The hint text changes with connectivity, verification and amount; see footHint.
                Text(
                    text = footHint(state, who),
                    style = MaterialTheme.typography.bodySmall,
                    color = if (state.online) Kit.colors.inkFaint else Kit.colors.warning,
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .tag("buy-hint"),
                )
            }
        },
        spacing = KitSpace.row,
    ) {
        // Unavailable market, still loading, or the form itself.
        when {
            // Unavailable is tested before loading, so an unavailable market never shows the
            // loading text, even while a load is in flight.
            state.unavailable -> {
                Text(
                    text = stringResource(R.string.ramp_buy_unavailable),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.tag("buy-unavailable"),
                )
            }

            state.loading -> {
                Text(
                    text = stringResource(R.string.ramp_buy_loading),
                )
            }

            else -> {
                // Reached only when the market is available and not loading.
                Form(
                    state = state,
                    onKey = onKey,
                    onPreset = onPreset,
                    onCountry = onCountry,
                    onProvider = onProvider,
                )
            }
        }
    }
}

@Composable
private fun Form(
    state: BuyUiState,
    onKey: (String) -> Unit,
    onPreset: (String) -> Unit,
    onCountry: (String) -> Unit,
    onProvider: (String) -> Unit,
) {
    val quote = state.quote
    // The symbol comes from the selected country, else from the quote's currency. It is empty when
    // both are missing, so amounts then print with no symbol.
    val symbol = state.country?.symbol ?: quote?.currency ?: ""
    // Same partner fallback as the footer, so both name the same party when no provider is chosen.
    val who = state.providerName ?: stringResource(R.string.ramp_our_partner)

    // The quote: what the user pays, what they get, the partner's rate and
    // the app's own fee.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .kitCard(),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // No quote yet means a dash, not a zero amount.
            KitQLine(
                label = stringResource(R.string.ramp_buy_you_pay),
                value = quote?.let { localMoney(symbol, it.localAmount) } ?: "—",
                tag = "buy-pay",
            )
            // Shows the amount text as typed, but only once amountUsd is non-null. An amount that
            // doesn't resolve to dollars shows a dash.
            KitQLine(
                label = stringResource(R.string.ramp_buy_you_get),
                value = if (state.amountUsd != null) "$${state.amount}" else "—",
                tag = "buy-get",
            )
            KitQLine(
                label = stringResource(R.string.ramp_buy_their_rate),
                value = quote?.let {
                    "${localMoney(symbol, it.effectiveRate)} / $"
                } ?: "—",
                tag = "buy-rate",
            )
            // The app's own fee is a fixed literal and does not come from the quote.
            KitQLine(
                label = stringResource(R.string.ramp_buy_brametia_fee),
                value = "$0.00",
                tag = "buy-fee",
            )
        }
    }

    // The amount: quick presets and the keypad.
    KitChips(
        options = BUY_PRESETS.map { "$$it" },
        selected = state.amount.takeIf { it in BUY_PRESETS }?.let { "$$it" },
        onSelect = { preset -> onPreset(preset.removePrefix("$")) },
        tagPrefix = "buy-preset",
    )
    KitKeypad(onKey = onKey, modifier = Modifier.tag("buy-amount"))

    // Country picker, only when there is more than one country to choose.
    if (state.countries.size > 1) {
        // Chips are matched back to a country by display name. If two countries share a name, the
        // first one's code is sent.
        KitChips(
            modifier = Modifier.tag("buy-countries"),
            options = state.countries.map { it.name },
            selected = state.country?.name,
            onSelect = { label ->
                state.countries.firstOrNull { it.name == label }?.let { onCountry(it.code) }
            },
            tagPrefix = "buy-countries",
        )
    }

    // The selected country's lead pay-in rail and why it leads; falls back
    // to the first method, then to the country's own lead rail name.
    val activeCountry = state.country
    if (activeCountry != null) {
        // Prefer the method flagged lead, otherwise the first listed method. With no methods at
        // all, the name falls back to the country's leadRail.
        val lead = activeCountry.payInMethods.firstOrNull { it.lead }
            ?: activeCountry.payInMethods.firstOrNull()
        val leadName = lead?.name ?: activeCountry.leadRail
        KitPanel(
            plain = stringResource(R.string.ramp_buy_rail_plain, leadName, activeCountry.name),
            legal = leadWhy(code = activeCountry.code, detail = lead?.detail),
            tag = "buy-rail-lead",
        )
    }

    // The pay-in methods in the selected country; the lead one is tagged
    // "Most used". Shown when the selected country carries any.
    val methods = state.country?.payInMethods
    // A null country and an empty method list both hide the whole section, heading included.
    if (!methods.isNullOrEmpty()) {
        KitSectionHead(stringResource(R.string.ramp_buy_how_you_pay_in))
        methods.forEach { m ->
            KitProviderRow(
                key = m.name,
                logo = m.name,
                detail = m.detail.orEmpty(),
                badge = if (m.lead) stringResource(R.string.ramp_buy_most_used) else null,
                tag = "buy-method-${m.id}",
            )
        }
    }

    // The partners to buy from, each with its rate and licence.
    KitSectionHead(stringResource(R.string.ramp_buy_who_from))
    // Every partner row is priced from the same single quote. Without a quote, each row shows a
    // dash instead of a rate.
    state.providers.forEach { provider ->
        val rateFor = quote?.let { buyRateFor(it, provider, state.country?.symbol ?: it.currency) } ?: "—"
        KitProviderRow(
            key = provider.name,
            logo = provider.name,
            detail = rateFor,
            trustLine = provider.licence,
            selected = provider.id == state.provider?.id,
            onClick = { onProvider(provider.id) },
            tag = "buy-provider-${provider.id}",
        )
    }

    // The USSD route, shown as a row that can't be selected.
    KitProviderRow(
        key = "Kotani Pay",
        logo = "KP",
        detail = stringResource(R.string.ramp_buy_ussd_rate),
        trustLine = stringResource(R.string.ramp_buy_ussd_subtitle),
        badge = null,
        reliable = false,
        tag = "buy-ussd-later",
    )

    // The merchant line: names the partner, and the country and its licence
    // when a country is selected.
    val plainBody = stringResource(R.string.ramp_buy_merchant_plain)
    // With a country selected, the legal line names its licence. Otherwise only the partner is
    // named.
    val legalLine = state.country?.let { country ->
        stringResource(R.string.ramp_buy_merchant_legal_licensed, who, country.name, country.licence)
    }
        ?: stringResource(R.string.ramp_buy_merchant_legal, who)
    KitPanel(
        plain = plainBody,
        legal = legalLine,
        tag = "buy-merchant",
    )

    // Nothing is shown when there is no refusal code.
    state.refusal?.let { code ->
        val resId = buyRefusalCopy(code)
        if (resId != null) {
            // The partner's refusal, read out as a sentence.
            Text(
                text = stringResource(resId),
                style = MaterialTheme.typography.bodySmall,
                color = Kit.colors.failed,
                fontWeight = FontWeight.Medium,
                fontSize = 12.sp,
            )
        }
    }
}

/** Maps a ramp refusal code to its message, or null when there is no refusal. */
fun buyRefusalCopy(code: String?): Int? = when (code) {
    // Only a null code yields no message. Any unrecognised non-null code maps to the generic
    // refusal, so a new server code still shows some text.
    null -> null
    "ramp_unavailable", "unavailable", "provider_unavailable" ->
        R.string.ramp_refusal_provider_unavailable

    "country_not_served" ->
        R.string.ramp_refusal_country_not_served

    "account_not_active", "account_not_provisioned" ->
        R.string.ramp_refusal_not_provisioned

    else ->
        R.string.ramp_refusal_other
}

/** Why the lead rail leads in a country: the method's own detail, or a
 *  bundled per-country default, worded per country where there is one. */
@Composable
fun leadWhy(code: String, detail: String?): String = when (code) {
    "GH" ->
        stringResource(R.string.ramp_gh_lead_why, detail ?: stringResource(R.string.ramp_gh_lead_why_detail))

    "KE" ->
        stringResource(R.string.ramp_ke_lead_why, detail ?: stringResource(R.string.ramp_ke_lead_why_detail))

    "NG" ->
        stringResource(R.string.ramp_ng_lead_why, detail ?: stringResource(R.string.ramp_ng_lead_why_detail))

    else -> detail ?: stringResource(R.string.ramp_lead_why_default)
}

/** The line under Continue: offline, an unverified quote, no amount yet, or the next step. */
@Composable
private fun footHint(state: BuyUiState, who: String): String = when {
    // Offline is checked first, so it overrides every other hint. The text is also drawn in the
    // warning colour at the call site.
    !state.online ->
        stringResource(R.string.ramp_buy_hint_offline)

    // Unverified only takes precedence once an amount is set. With no amount, an unverified quote
    // still shows the no-amount hint, because this branch is checked before the one below.
    !state.verified && state.amountUsd != null ->
        stringResource(R.string.ramp_buy_hint_unverified, who)

    state.amountUsd == null ->
        stringResource(R.string.ramp_buy_hint_no_amount)

    else ->
        stringResource(R.string.ramp_buy_hint_next, who)
}
