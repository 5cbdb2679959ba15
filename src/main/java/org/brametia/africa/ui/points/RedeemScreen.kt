/*
 * Draws the points-redemption screen from a RedeemUiState, showing either the outcome of a placed
 * order or the catalogue of airtime bundles. RedeemScreen picks between the two. In catalogue mode
 * it stacks the balance, operator chips, bundle rows, an empty state, order history and a closing
 * note, using BundleRow and HistoryRow for list entries. OrderPlaced renders the outcome view.
 * Every user action leaves through the callbacks passed in, so the screen keeps no state of its
 * own beyond remembered click lambdas, and tag strings label nodes so they can be found by name.
 */
package org.brametia.africa.ui.points

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.brametia.africa.R
import org.brametia.africa.data.remote.AirtimeBundleResponse
import org.brametia.africa.data.remote.RedemptionResponse
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitAvatarIcon
import org.brametia.africa.ui.kit.KitAvatarSize
import org.brametia.africa.ui.kit.KitBanner
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitButtonKind
import org.brametia.africa.ui.kit.KitChevron
import org.brametia.africa.ui.kit.KitChipOption
import org.brametia.africa.ui.kit.KitChipsWrap
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitPill
import org.brametia.africa.ui.kit.KitQLine
import org.brametia.africa.ui.kit.KitRadius
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSectionHead
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.tag

/**
 * **Spend your points** — redeem airtime bundles with the spendable
 * points balance. Once an order has been placed, the screen shows
 * that order instead of the catalogue.
 */
@Composable
fun RedeemScreen(
    state: RedeemUiState,
    onBack: () -> Unit,
    onOperator: (String) -> Unit,
    onRedeem: (AirtimeBundleResponse) -> Unit,
    onAgain: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A non-null placed order replaces the whole catalogue. The early return keeps both views from
    // being composed together, and the current spendable balance is passed so the outcome can show
    // the points left.
    val placed = state.placed
    if (placed != null) {
        OrderPlaced(placed, state.spendable, onBack, onAgain, modifier)
        return
    }

    // Captured here but shown only when no not-served or unavailable panel takes its place further
    // down.
    val banner = state.message
    KitScreen(
        modifier = modifier,
        spacing = KitSpace.tight,
        topBar = {
            KitAppBar(
                title = stringResource(REDEEM_TITLE),
                onBack = onBack,
            )
        },
    ) {
        // Being offline also disables every bundle row below, through the affordability check.
        if (!state.online) {
            KitBanner(
                text = stringResource(R.string.points_redeem_offline),
                tag = "redeem-offline",
            )
        }

        // Availability: a faint label, the spendable number, a faint
        // unit and, when points are held aside, a quiet note.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(REDEEM_AVAILABLE),
                color = Kit.colors.inkFaint,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = fmtPoints(state.spendable),
                modifier = Modifier.tag("redeem-available"),
                style = MaterialTheme.typography.displayLarge,
            )
            Text(
                text = stringResource(REDEEM_UNIT),
                color = Kit.colors.inkFaint,
                fontSize = 13.sp,
            )
            // Only a positive held count adds the note; zero or a negative value hides it.
            if (state.held > 0) {
                Text(
                    text = stringResource(R.string.points_redeem_held_note, fmtPoints(state.held)),
                    modifier = Modifier.padding(top = 4.dp),
                    color = Kit.colors.inkFaint,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // Not-offered-here is a panel, not an error; the error banner
        // only shows when there is no such panel.
        val problem = when {
            // A blank country is checked first, so it wins even when the operator list is also
            // empty. For example, a blank country with no operators gives the not-served text, not
            // the unavailable one.
            state.country.isBlank() -> REDEEM_NOT_SERVED
            // An empty operator list counts as unavailable only once loading has finished. While
            // loading, problem stays null, so the headings, empty chips and catalogue still
            // render.
            state.operators.isEmpty() && !state.loading -> REDEEM_UNAVAILABLE
            else -> null
        }
        // The panel and the error banner are exclusive: a set message is dropped whenever a
        // problem panel is shown.
        if (problem != null) {
            KitPanel(plain = stringResource(problem), tag = "redeem-empty")
        } else if (banner != null) {
            KitBanner(text = stringResource(banner), tag = "redeem-error")
        }

        // With a problem, the network chips and the catalogue are left out entirely, but the empty
        // state, history and note below can still appear.
        if (problem == null) {
            KitSectionHead(
                title = stringResource(REDEEM_NETWORK_HEADING),
                modifier = Modifier.padding(horizontal = 0.dp),
            )
            // Each operator pair becomes a chip from its first and second values. A null selected
            // operator is turned into a non-null key by orEmpty, and picking a chip reports its
            // key through onOperator.
            KitChipsWrap(
                options = state.operators.map { KitChipOption(it.first, it.second) },
                selectedKey = state.operator.orEmpty(),
                onSelect = onOperator,
                modifier = Modifier.tag("redeem-operators"),
                tagPrefix = "redeem-operator",
            )

            KitSectionHead(
                title = stringResource(REDEEM_CATALOGUE_HEADING),
                modifier = Modifier.padding(horizontal = 0.dp),
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .tag("redeem-bundles"),
                verticalArrangement = Arrangement.spacedBy(9.dp),
            ) {
                // Only the spendable balance counts; held points do not. With spendable 500, a
                // 500-point bundle is affordable while online and a 501-point one is not, and
                // offline every bundle is unaffordable.
                state.bundles.forEach { bundle ->
                    // The gate is the spendable balance, and only while online.
                    val affordable = bundle.points <= state.spendable && state.online
                    BundleRow(
                        bundle = bundle,
                        affordable = affordable,
                        onClick = remember(onRedeem, bundle) { { onRedeem(bundle) } },
                    )
                }
                // This in-list unavailable line covers operators that exist but have no bundles
                // once loading is done.
                if (state.bundles.isEmpty() && !state.loading) {
                    Text(
                        text = stringResource(REDEEM_UNAVAILABLE),
                        color = Kit.colors.inkFaint,
                        fontSize = 13.sp,
                    )
                }
            }
        }

        // The empty state for someone with no points at all.
        if (problem == null && state.spendable == 0 && state.held == 0) {
            // Shown only when both spendable and held are zero, so points held aside alone
            // suppress it. It appears alongside the catalogue, not instead of it.
            KitEmptyState(
                title = stringResource(R.string.points_redeem_no_points_title),
                body = stringResource(REDEEM_EMPTY),
                icon = KitIcons.star,
                tag = "redeem-nothing",
            )
        }

        // Orders placed so far.
        if (state.history.isNotEmpty()) {
            // History does not depend on problem, so past orders still show when the country is
            // not served.
            KitSectionHead(
                title = stringResource(REDEEM_HISTORY_HEADING),
                modifier = Modifier.padding(horizontal = 0.dp),
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .tag("redeem-history"),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Orders appear in the order the state lists them.
                state.history.forEach { order -> HistoryRow(order) }
            }
        }

        // The closing note is always the last element of the catalogue view.
        KitPanel(plain = stringResource(REDEEM_BUNDLE_NOTE), tag = "redeem-legal")
    }
}

/** One catalogue entry. Affordable rows are clickable and end in a
 *  chevron; unaffordable ones are static and marked `not yet`. */
@Composable
private fun BundleRow(
    bundle: AirtimeBundleResponse,
    affordable: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The border is applied before clickable and padding. The click area then covers the whole
    // bordered row, and the padding insets the content inside the border.
    val base = modifier.fillMaxWidth().border(
        BorderStroke(1.dp, Kit.colors.line),
        RoundedCornerShape(KitRadius.row),
    )
    // Only affordable rows get a click handler; the others carry the same tag and look but ignore
    // taps.
    Row(
        modifier = (if (affordable) base.clickable(onClick = onClick) else base)
            .tag(RedeemTags.bundle(bundle.code))
            .padding(horizontal = 13.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(KitSpace.row),
    ) {
        KitAvatarIcon(icon = KitIcons.phone, size = KitAvatarSize.Small)
        // Weight 1 makes the text column take the leftover width, pushing the chevron or pill to
        // the row's end.
        Column(Modifier.weight(1f)) {
            Text(
                text = stringResource(
                    R.string.points_redeem_bundle_on,
                    bundle.name,
                    bundle.operatorName,
                ),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = stringResource(R.string.points_redeem_bundle_points, fmtPoints(bundle.points)),
                color = Kit.colors.inkFaint,
                fontSize = 13.sp,
            )
        }
        // The trailing element mirrors the click state: a chevron when tappable, a not-yet pill
        // otherwise.
        if (affordable) {
            KitChevron()
        } else {
            KitPill(stringResource(REDEEM_NOT_YET))
        }
    }
}

/** One order in the redemption history. */
@Composable
private fun HistoryRow(
    order: RedemptionResponse,
    modifier: Modifier = Modifier,
) {
    // Resources are read from the current context here so maskedLine can build the masked
    // phone-number text for the line.
    val resources = LocalContext.current.resources
    Row(
        modifier = modifier
            .fillMaxWidth()
            .tag("redeem-history-" + order.id),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(KitSpace.row),
    ) {
        Column(Modifier.weight(1f)) {
            Text(
                text = stringResource(
                    R.string.points_redeem_bundle_on,
                    order.bundleName,
                    order.operatorName,
                ),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = stringResource(
                    R.string.points_redeem_history_line,
                    maskedLine(resources, order.msisdnSuffix),
                    fmtPoints(order.points),
                ),
                color = Kit.colors.inkFaint,
                fontSize = 12.sp,
            )
        }
        // Each status gets its own label from orderStatus, but only the exact string delivered
        // gets the positive accent; every other status gets no accent.
        KitPill(
            text = stringResource(orderStatus(order.status)),
            accent = if (order.status == "delivered") Kit.colors.positive else null,
        )
    }
}

/** **Order placed** — the outcome of a redemption: its status, the
 *  line it was for, the points used and the points left. */
@Composable
private fun OrderPlaced(
    order: RedemptionResponse,
    spendable: Int,
    onBack: () -> Unit,
    onAgain: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Matching is exact and case-sensitive. Only delivered and failed have their own texts, and
    // any other status, including unexpected ones, falls back to the pending title and body.
    val (title, message) = when (order.status) {
        "delivered" -> ORDER_DELIVERED_TITLE to ORDER_DELIVERED_BODY
        "failed" -> ORDER_FAILED_TITLE to ORDER_FAILED_BODY
        else -> ORDER_PENDING_TITLE to ORDER_PENDING_BODY
    }
    val resources = LocalContext.current.resources

    // Scrolling is turned off and the whole outcome view is tagged as a unit.
    KitScreen(
        modifier = modifier.tag("redeem-order"),
        scrollable = false,
        topBar = {
            KitAppBar(
                title = stringResource(title),
                onBack = onBack,
            )
        },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Only failed orders show the close icon without an accent; every other status shows
            // an accented check.
            KitAvatarIcon(
                icon = if (order.status == "failed") KitIcons.close else KitIcons.check,
                size = KitAvatarSize.Big,
                accent = order.status != "failed",
            )
            Text(
                text = stringResource(
                    R.string.points_redeem_bundle_on,
                    order.bundleName,
                    order.operatorName,
                ),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Text(
                text = stringResource(message),
                modifier = Modifier.tag("redeem-order-status"),
                color = Kit.colors.inkFaint,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(KitRadius.row))
                .padding(horizontal = 13.dp, vertical = 4.dp),
        ) {
            // Summary lines: the masked phone line, the points this order used, and the spendable
            // balance passed in from the state rather than worked out from the order.
            KitQLine(stringResource(REDEEM_FOR_LINE), maskedLine(resources, order.msisdnSuffix))
            KitQLine(stringResource(ORDER_POINTS_USED), fmtPoints(order.points))
            KitQLine(stringResource(ORDER_LEFT), fmtPoints(spendable))
        }

        // Back is the primary action and calls the same onBack as the app bar.
        KitButton(
            text = stringResource(ORDER_BACK),
            onClick = onBack,
            tag = "redeem-order-back",
        )
        // The secondary action hands control back through onAgain. The catalogue returns only once
        // the caller clears the placed order from the state.
        KitButton(
            text = stringResource(ORDER_AGAIN),
            onClick = onAgain,
            kind = KitButtonKind.Secondary,
            tag = "redeem-order-again",
        )
    }
}
