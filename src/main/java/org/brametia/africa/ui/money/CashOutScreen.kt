/*
 * Renders the cash-out screen in Compose from a single CashOutUiState and passes every user action
 * out through callbacks instead of changing state itself. CashOutScreen picks one body by priority
 * (unavailable, loading, verify gate, then form) and builds the commit footer only when the user
 * is verified. VerifyGate offers the provider verification link and a recheck. Form stacks country
 * chips, the amount field, the quote card, destination rows, provider rows and refusal text. Apart
 * from remembered click lambdas, nothing here holds state, so every change must come back from the
 * caller as a new state.
 */
package org.brametia.africa.ui.money

import android.content.res.Resources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import org.brametia.africa.R
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitAvatarIcon
import org.brametia.africa.ui.kit.KitAvatarSize
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitButtonKind
import org.brametia.africa.ui.kit.KitChips
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitProviderRow
import org.brametia.africa.ui.kit.KitQLine
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTextField
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.kitCard
import org.brametia.africa.ui.kit.tag

/**
 * The cash-out flow. Until the user is verified with the provider, the verify gate is shown
 * instead of the form, and the commit button only appears once verified.
 *
 * The fee is shown as a flat zero.
 */
@Composable
fun CashOutScreen(
    state: CashOutUiState,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onAmountChange: (TextFieldValue) -> Unit = {},
    onCountry: (String) -> Unit = {},   // country code
    onDestination: (String) -> Unit = {},
    onProvider: (String) -> Unit = {},
    onVerify: (String) -> Unit = {},
    onRecheck: () -> Unit = {},
    onCommit: () -> Unit = {},
) {
    // The Resources are read here because footHint is a plain function and cannot call
    // stringResource, so it resolves its strings through Resources.getString instead.
    val res = LocalContext.current.resources
    // A null provider falls back to a generic string, and that one name feeds both the verify gate
    // and the form.
    val providerName = state.provider?.name ?: stringResource(R.string.money_cashout_provider_fallback)
    KitScreen(
        modifier = modifier,
        topBar = {
            KitAppBar(
                title = stringResource(R.string.money_cashout_title),
                onBack = onBack,
            )
        },
        footer = if (!state.verified) null else {
            {
                // This bar is built only when verified. Otherwise footer is null, so the commit
                // button never appears alongside the verify gate.
                Column(
                    Modifier.padding(horizontal = KitSpace.gutter, vertical = 12.dp),
                ) {
                    // While submitting, the label switches to the submitting text, but enablement
                    // comes entirely from state.canCommit.
                    KitButton(
                        text = if (state.submitting) stringResource(R.string.money_cashout_submitting)
                        else {
                            // When amountBaseUnits is null, amt is the empty string, so the commit
                            // label is still built but carries no amount.
                            val amt = state.amountBaseUnits?.let { formatBaseUnits(it.toString(), state.decimals) }.orEmpty()
                            stringResource(R.string.money_cashout_commit, amt)
                        },
                        onClick = onCommit,
                        enabled = state.canCommit,
                        tag = "cashout-commit",
                    )
                    // The "cashout-offline" tag is set only while the app is offline; the colour
                    // and text change too.
                    Text(
                        text = footHint(res, state),
                        style = MaterialTheme.typography.bodySmall,
                        color = if (state.online) Kit.colors.inkFaint else Kit.colors.warning,
                        modifier = Modifier.padding(top = 6.dp).let { if (state.online) it else it.tag("cashout-offline") },
                    )
                }
            }
        },
        spacing = KitSpace.row,
        scrollable = false,
    ) {
        // The branches are checked in order, so the first true flag wins: a state that is both
        // unavailable and loading shows only the unavailable text, and a loading state never
        // reaches the verify gate.
        when {
            state.unavailable -> Text(
                stringResource(R.string.money_cashout_unavailable),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.tag("cashout-unavailable"),
            )
            state.loading -> Text(stringResource(R.string.money_cashout_loading))
            // This is the same verified flag that gates the footer, so the verify gate and the
            // commit button never show together.
            !state.verified -> VerifyGate(state, providerName, onVerify, onRecheck)
            else -> Form(state, providerName, onAmountChange, onCountry, onDestination, onProvider)
        }
    }
}

/**
 * The gate shows only content and buttons; verifying and rechecking are both handed back to the
 * caller through onVerify and onRecheck.
 */
@Composable
private fun VerifyGate(
    state: CashOutUiState,
    providerName: String,
    onVerify: (String) -> Unit,
    onRecheck: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp)
            .tag("cashout-verify-gate"),
        verticalArrangement = Arrangement.spacedBy(KitSpace.row),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        KitAvatarIcon(KitIcons.shield, size = KitAvatarSize.Big, accent = true)
        Text(
            text = stringResource(R.string.money_cashout_verify_heading, providerName),
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
        )
        // With no destination chosen yet, the body text falls back to a generic destination string
        // instead of a name.
        Text(
            text = stringResource(
                R.string.money_cashout_verify_body,
                state.destination?.name ?: stringResource(R.string.money_cashout_verify_destination_fallback),
            ),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The verify button is shown only when verifyUrl is non-null. remember keeps one click
        // lambda per url and onVerify pair, so it is rebuilt only when either of them changes.
        state.verifyUrl?.let { url ->
            KitButton(
                text = stringResource(R.string.money_cashout_verify_button, providerName),
                onClick = remember(url, onVerify) { { onVerify(url) } },
                tag = "cashout-verify",
            )
        }
        // The recheck button does not depend on verifyUrl, so the user can always ask for the
        // status again even when no link is offered.
        KitButton(
            text = stringResource(R.string.money_cashout_recheck),
            onClick = onRecheck,
            kind = KitButtonKind.Secondary,
            tag = "cashout-recheck",
        )
        Text(
            text = stringResource(R.string.ramp_verify_once),
            style = MaterialTheme.typography.labelSmall,
            color = Kit.colors.inkFaint,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Form has no container of its own, so its sections are emitted straight into KitScreen's content
 * and follow the layout and spacing that KitScreen gives them.
 */
@Composable
private fun Form(
    state: CashOutUiState,
    providerName: String,
    onAmountChange: (TextFieldValue) -> Unit,
    onCountry: (String) -> Unit,
    onDestination: (String) -> Unit,
    onProvider: (String) -> Unit,
) {
    // ── country ─────────────────────────────────────────────────────────────
    if (state.countries.size > 1) {
        // Chips appear only with two or more countries. A tap maps the chosen name back to its
        // code, taking the first match when names repeat, and does nothing if no country matches.
        KitChips(
            options = state.countries.map { it.name },
            selected = state.country?.name,
            onSelect = { name ->
                state.countries.firstOrNull { c -> c.name == name }?.let { onCountry(it.code) }
            },
            modifier = Modifier.tag("cashout-countries"),
            tagPrefix = "cashout-countries",
        )
    }

    // ── amount ──────────────────────────────────────────────────────────────
    KitTextField(
        value = state.amount,
        onValueChange = onAmountChange,
        label = stringResource(R.string.money_cashout_amount_label),
        error = state.amount.text.isNotEmpty() && !state.affordable,
        keyboardType = KeyboardType.Decimal,
        prefix = "$",
        tag = "cashout-amount",
    )
    // An empty field is never flagged, so a cleared amount shows no error even when affordable is
    // false. The same condition drives the field's error state just above.
    if (state.amount.text.isNotEmpty() && !state.affordable) {
        Text(
            stringResource(R.string.money_cashout_too_much),
            style = MaterialTheme.typography.bodySmall,
            color = Kit.colors.failed,
        )
    }

    // ── the quote ───────────────────────────────────────────────────────────
    Card(
        modifier = Modifier.fillMaxWidth().kitCard(),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // A null quote makes both quote lines show "—".
            val quote = state.quote
            // The country's symbol wins, then the quote's currency. With no country and no quote,
            // ccy is "", but both lines then show "—" anyway.
            val ccy = state.country?.symbol ?: quote?.currency.orEmpty()
            KitQLine(
                label = stringResource(R.string.money_cashout_quote_you_get),
                value = quote?.let { localMoney(ccy, it.localAmount) } ?: "—",
                tag = "cashout-quote-get",
            )
            // The rate reads as local money per dollar: the formatted effectiveRate followed by "
            // / $".
            KitQLine(
                label = stringResource(R.string.money_cashout_quote_rate),
                value = quote?.let { "${localMoney(ccy, it.effectiveRate)} / $" } ?: "—",
                tag = "cashout-quote-rate",
            )
            // The fee is flat zero.
            KitQLine(
                label = stringResource(R.string.money_cashout_quote_fee_label),
                value = "$0.00",
                tag = "cashout-quote-fee",
            )
        }
    }

    // ── destination ─────────────────────────────────────────────────────────
    Text(
        state.country?.let { stringResource(R.string.money_cashout_where_land_country, it.name) }
            ?: stringResource(R.string.money_cashout_where_land),
        style = MaterialTheme.typography.labelLarge,
    )
    // With no country selected, no destination rows are drawn and only the heading above is shown.
    // A row is marked selected by matching id, so a null destination selects none.
    state.country?.payOutDestinations?.forEach { dest ->
        KitProviderRow(
            key = dest.name,
            logo = dest.name,
            detail = dest.detail.orEmpty(),
            selected = dest.id == state.destination?.id,
            onClick = remember(dest, onDestination) { { onDestination(dest.id) } },
            tag = "cashout-dest-${dest.id}",
        )
    }

    // ── who pays it out ─────────────────────────────────────────────────────
    // Several providers' rates side by side.
    Text(
        stringResource(R.string.money_cashout_who_pays),
        style = MaterialTheme.typography.labelLarge,
    )
    // Each provider row is selected by id against state.provider, and each row has its own
    // remembered click lambda keyed on the provider and onProvider.
    state.providers.forEach { p ->
        KitProviderRow(
            key = p.name,
            logo = p.name,
            detail = state.quote?.let { q ->
                val ccy = state.country?.symbol ?: q.currency
                // Every row is priced from the same shared quote through sellRateFor, using the
                // same currency choice as the quote card. Without a quote, the detail is "—".
                sellRateFor(q, p, ccy)
            } ?: "—",
            trustLine = p.licence,
            selected = p.id == state.provider?.id,
            onClick = remember(p, onProvider) { { onProvider(p.id) } },
            tag = "cashout-provider-${p.id}",
        )
    }

    // refusalCopy may return null, and in that case no refusal text is drawn.
    refusalCopy(state.refusal)?.let {
        Text(it, style = MaterialTheme.typography.bodySmall, color = Kit.colors.failed)
    }
}

/** The hint line under the commit button: offline, arrival at the destination, or on confirm. */
private fun footHint(res: Resources, state: CashOutUiState): String = when {
    // Being offline is checked first, so an offline user sees the offline hint even when a
    // destination is already chosen.
    !state.online -> res.getString(R.string.money_cashout_foot_offline)
    // The chosen destination's name is put into the arrival string. Only when no destination is
    // set does the hint fall back to the on-confirm text.
    state.destination != null -> res.getString(R.string.money_cashout_foot_arrives, state.destination?.name)
    else -> res.getString(R.string.money_cashout_foot_on_confirm)
}
