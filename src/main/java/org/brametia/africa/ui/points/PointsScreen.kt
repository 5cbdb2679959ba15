/*
 * Renders the points screen from a PointsUiState: a centred loader, a centred unavailable message,
 * or a lazily scrolled list of loaded sections. PointsScreen picks the branch. Loaded lays out the
 * balance hero, the invite card, the earned and spent ledgers with their notes, the rate card, the
 * held line and the redeem card. It computes the unlock value once and hands it to both the hero
 * and the held line. PointsCard is the shared card wrapper, and RateCard rows follow the same
 * rule: a card or row is clickable and shows a chevron only when it has an action. Test tags are
 * set throughout, and each chevron's tag is derived from the tag of its card or row.
 */
package org.brametia.africa.ui.points

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.brametia.africa.R
import org.brametia.africa.data.remote.EarnedRowResponse
import org.brametia.africa.data.remote.PointsResponse
import org.brametia.africa.data.remote.RateCardRowResponse
import org.brametia.africa.data.remote.SpentRowResponse
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitChevron
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitTitleBar
import org.brametia.africa.ui.kit.KitSectionHead
import org.brametia.africa.ui.kit.KitShape
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.kitCard
import org.brametia.africa.ui.kit.tag

/**
 * The Points screen: a stateless layout that renders the [PointsUiState]
 * snapshot and forwards the intent lambdas.
 *
 * @param state    the snapshot to render: [PointsUiState.Loading] draws a
 *   loader, [PointsUiState.Unavailable] draws a message, and
 *   [PointsUiState.Ready] draws the loaded sections.
 * @param onBuy        forwarded to the rate card's buy action.
 * @param onSendMoney  forwarded to the rate card's send-money action.
 * @param onInvite     forwarded to the invite CTA (defaults to a no-op).
 * @param onRedeem     forwarded to the redeem CTA (defaults to a no-op).
 * @param modifier     the root modifier, tagged `"points-screen"`.
 */
@Composable
fun PointsScreen(
    state: PointsUiState,
    onBuy: () -> Unit,
    onSendMoney: () -> Unit,
    modifier: Modifier = Modifier,
    onInvite: () -> Unit = {},
    onRedeem: () -> Unit = {},
) {
    KitScreen(
        modifier = modifier.tag("points-screen"),
        topBar = { KitTitleBar(stringResource(R.string.points_title)) },
        // The loaded view scrolls its own column.
        scrollable = false,
        contentPadding = PaddingValues(0.dp),
    ) {
        // Every branch fills the whole screen. Loading and Unavailable each centre a single child
        // both horizontally and vertically.
        when (state) {
            is PointsUiState.Loading -> Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator() }

            is PointsUiState.Unavailable -> Column(
                modifier = Modifier.fillMaxSize().padding(20.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { Text(stringResource(UNAVAILABLE), style = MaterialTheme.typography.bodyMedium) }

            is PointsUiState.Ready -> Loaded(
                points = state.points,
                onInvite = onInvite,
                onRedeem = onRedeem,
                onBuy = onBuy,
                onSendMoney = onSendMoney,
            )
        }
    }
}

/** The loaded body: hero, invite CTA, the ledgers, then the cards. */
@Composable
private fun Loaded(
    points: PointsResponse,
    onInvite: () -> Unit,
    onRedeem: () -> Unit,
    onBuy: () -> Unit,
    onSendMoney: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Computed once so the hero and the held-line item further down show the same unlock value. It
    // may be null, and heldLine receives it either way.
    val unlock = nextUnlock(points)
    // Plain Resources is passed to getQuantityString and to the helpers that take a Resources
    // argument, rather than using stringResource.
    val res = LocalContext.current.resources

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = KitSpace.gutter),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { Hero(points = points, unlock = unlock) }

        item { InviteCta(points = points, onInvite = onInvite) }

        // With no earned lines, the zero-state text replaces the earned heading. The spent section
        // is handled separately, so a user with spending but no earnings sees the zero-state text
        // followed by the spent heading.
        if (points.earned.isEmpty()) {
            item {
                Text(
                    text = stringResource(R.string.points_zero_state),
                    modifier = Modifier.tag("points-earned-empty"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        } else {
            item { Head(stringResource(R.string.points_earned_heading), "points-section-earned") }
            // Keys are prefixed per list so an earned row and a spent row that share an id do not
            // collide. LazyColumn throws on duplicate keys, so ids must still be unique within
            // each list.
            items(points.earned, key = { "earn-${it.id}" }) { EarnedRow(it) }
        }

        if (points.spent.isNotEmpty()) {
            item { Head(stringResource(R.string.points_spent_heading), "points-section-spent") }
            items(points.spent, key = { "spent-${it.id}" }) { SpentRow(it) }
        }

        // A note under the ledgers, only when there are earned lines to point at.
        if (points.earned.isNotEmpty()) {
            item {
                // The earned count is both the plural selector and the format argument, so 1 picks
                // the singular form and 3 picks the plural form with "3" filled in.
                Text(
                    text = res.getQuantityString(
                        R.plurals.points_ledger_count,
                        points.earned.size,
                        points.earned.size,
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // The reconciliation line, drawn only when the ledger's legs add up to the balance.
        if (reconciles(points)) {
            item {
                Text(
                    text = reconciliationLine(res, points),
                    modifier = Modifier.tag(PointsTags.RECONCILIATION),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        item {
            // For each rule, actionFor returns one of the callbacks or null. A null result leaves
            // that row inert and without a chevron.
            RateCard(
                rows = points.rateCard,
                onRule = { rule -> actionFor(rule, onInvite, onBuy, onSendMoney) },
            )
        }

        item {
            // Unlike the hero's held line, this one is drawn even when nothing is pending, so
            // heldLine must cope with a pending value of zero.
            Text(
                text = heldLine(res, points.pending, unlock),
                modifier = Modifier.tag("points-unlock"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        item { Head(stringResource(R.string.points_what_for_heading), "points-section-redeem") }

        item {
            PointsCard(onClick = onRedeem, tag = "points-redeem") {
                Text(
                    text = stringResource(R.string.points_redemption_hint),
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }

        // Leaves 24dp after the redeem card, on top of the 12dp item spacing, so the last card
        // does not sit on the bottom edge.
        item { Spacer(Modifier.height(24.dp)) }
    }
}

/** The balance number, its unit, and the held line while anything is pending. */
@Composable
private fun Hero(
    points: PointsResponse,
    unlock: String?,
    modifier: Modifier = Modifier,
) {
    // The 20dp top padding separates the balance from the title bar, because the screen's content
    // padding is zero.
    Column(modifier = modifier.padding(top = 20.dp)) {
        Text(
            text = fmtPoints(points.balance),
            modifier = Modifier.tag("points-balance"),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.displayLarge,
        )
        Text(
            text = stringResource(R.string.points_hero_unit),
            color = Kit.colors.inkFaint,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The held line appears under the balance only while some points are pending. Zero or
        // negative pending values hide it.
        if (points.pending > 0) {
            Text(
                text = heldLine(LocalContext.current.resources, points.pending, unlock),
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * The rate card: one row per rule, clickable (with a chevron) when [onRule]
 * returns an action for that rule, then the disclaimer.
 */
@Composable
private fun RateCard(
    rows: List<RateCardRowResponse>,
    onRule: (String) -> (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Passing a null onClick keeps the card itself inert and chevron-free, and tint adds the
    // line-coloured border. Only the individual rows inside can be clicked.
    PointsCard(onClick = null, tag = "points-rate-card", modifier = modifier, tint = true) {
        Text(
            text = stringResource(RATE_CARD_HEADING),
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = stringResource(R.string.points_rate_card_change),
            modifier = Modifier.padding(top = 2.dp, bottom = 6.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        rows.forEach { row ->
            val tag = PointsTags.rate(row.rule)
            // onRule is called once per row. The same result drives both the clickable modifier
            // and the chevron, so the two always agree.
            val action = onRule(row.rule)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .let { if (action != null) it.clickable(onClick = action) else it }
                    .tag(tag),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weighted column takes all remaining width, which pushes the rate and the
                // optional chevron to the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stringResource(labelFor(row.rule)),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        text = stringResource(conditionFor(row.rule)),
                        color = Kit.colors.inkFaint,
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                    )
                }
                Text(
                    text = stringResource(R.string.points_rate_plus, row.rate),
                    style = MaterialTheme.typography.bodyMedium,
                )
                if (action != null) {
                    // The chevron tag is derived from the row's rule tag, so tests can find the
                    // chevron for one specific rule.
                    KitChevron(Modifier.tag(PointsTags.chevron(tag)))
                }
            }
        }
        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        Text(
            text = stringResource(DISCLAIMER),
            modifier = Modifier.tag("points-disclaimer"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/** The invite CTA; drawn only when the rate card carries a referral rule. */
@Composable
private fun InviteCta(
    points: PointsResponse,
    onInvite: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // When no rate-card rule is "referral", the function returns before emitting anything, so the
    // invite card is absent. When there are several, only the first one's rate is used.
    val rate = points.rateCard.firstOrNull { it.rule == "referral" }?.rate ?: return
    // Only credited referral lines count, so escrowed and forfeited referrals add neither points
    // nor friends.
    val earned = points.earned.filter { it.rule == "referral" && it.status == "credited" }
    // Each credited referral line counts amount / rate friends.
    val friends = earned.sumOf { if (it.rate > 0) it.amount / it.rate else 0 }

    PointsCard(onClick = onInvite, tag = "points-invite", modifier = modifier) {
        Text(
            text = stringResource(R.string.points_invite_cta_headline, rate),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleMedium,
        )
        // The plural form is chosen by the friend count. The arguments are the formatted total of
        // credited referral amounts and then that count, so the example above reads 170 points and
        // 3 friends.
        Text(
            text = pluralStringResource(
                R.plurals.points_invite_cta_progress,
                friends,
                fmtPoints(earned.sumOf { it.amount }),
                friends,
            ),
            modifier = Modifier.padding(top = 9.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** One earned ledger line, with its held or removed status beneath. */
@Composable
private fun EarnedRow(
    row: EarnedRowResponse,
    modifier: Modifier = Modifier,
) {
    // Any status other than "credited" or "forfeited", including "escrowed" and unknown values,
    // gets the held tag.
    val tag = when (row.status) {
        "credited" -> "points-earn-credited"
        "forfeited" -> "points-earn-gone"
        else -> "points-earn-held"
    }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = describe(LocalContext.current.resources, row),
                style = MaterialTheme.typography.bodyMedium,
            )
            // Only "escrowed" lines get a held caption. It names the unlock date when unlockDate
            // returns one and falls back to the undated text on null. Other held-tagged statuses
            // show no caption.
            when (row.status) {
                "escrowed" -> Text(
                    text = unlockDate(row.maturesAt)
                        ?.let { stringResource(R.string.points_earn_held_on, it) }
                        ?: stringResource(R.string.points_earn_held),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )

                "forfeited" -> Text(
                    text = stringResource(R.string.points_earn_removed),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        // Forfeited lines show a minus before the amount as given, while every other status shows
        // a plus.
        Text(
            text = if (row.status == "forfeited") {
                stringResource(R.string.points_amount_minus, fmtPoints(row.amount))
            } else {
                stringResource(R.string.points_amount_plus, fmtPoints(row.amount))
            },
            modifier = Modifier.tag(tag),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** One spent ledger line; a negative amount shows as a minus. */
@Composable
private fun SpentRow(
    row: SpentRowResponse,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = stringResource(describeSpend(row)),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
        )
        // Spent amounts are signed: -40 shows as a minus with "40", while 0 and positive amounts
        // show with a plus.
        Text(
            text = if (row.amount < 0) {
                stringResource(R.string.points_amount_minus, fmtPoints(-row.amount))
            } else {
                stringResource(R.string.points_amount_plus, fmtPoints(row.amount))
            },
            modifier = Modifier.tag("points-spent-amount"),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** A section head carrying its test tag. */
@Composable
private fun Head(text: String, tag: String) {
    // The list already pads by KitSpace.gutter, so the section head adds no horizontal padding of
    // its own.
    KitSectionHead(text, Modifier.padding(horizontal = 0.dp).tag(tag))
}

/**
 * A kit card row: the [content] column, plus a chevron when [onClick] makes
 * the card clickable. [tint] adds the line-coloured border.
 */
@Composable
private fun PointsCard(
    onClick: (() -> Unit)?,
    tag: String,
    modifier: Modifier = Modifier,
    tint: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Order matters here. The border follows the kitCard styling, and clickable and the tag come
    // before the 16dp padding, so the whole card, padding included, responds to taps and carries
    // the tag. Meanwhile the content is inset.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .kitCard()
            .let { if (tint) it.border(BorderStroke(1.dp, Kit.colors.line), KitShape.card) else it }
            .let { if (onClick != null) it.clickable(onClick = onClick) else it }
            .tag(tag)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(KitSpace.row),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted content column fills the row so the optional chevron sits at the end.
        Column(modifier = Modifier.weight(1f), content = content)
        // The chevron appears exactly when the card is clickable. Its tag is derived from the
        // card's tag so tests can find it per card.
        if (onClick != null) {
            KitChevron(Modifier.tag(PointsTags.chevron(tag)))
        }
    }
}
