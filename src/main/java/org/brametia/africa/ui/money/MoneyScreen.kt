/*
 * Renders the money hub as a single lazy list: a header item with the balance card, status lines
 * and two rows of actions, then either an empty state or the ledger's movement rows and a
 * reconciliation footer. Every value comes from the MoneyUiState and Ledger handed in, and taps
 * only call the caller's lambdas, so the screen holds no state of its own. Header enables actions
 * from the online flag and state.lockScreenRequired, while Reconciliation picks its lines from the
 * ledger's completeness and residual.
 */
package org.brametia.africa.ui.money

import android.content.res.Resources
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.brametia.africa.R
import org.brametia.africa.data.repo.Ledger
import org.brametia.africa.data.repo.LedgerEntry
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAvatarIcon
import org.brametia.africa.ui.kit.KitCard
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitHairline
import org.brametia.africa.ui.kit.KitHeadline
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitQLine
import org.brametia.africa.ui.kit.KitQuad
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTitleBar
import org.brametia.africa.ui.kit.LockScreenRequiredBanner
import org.brametia.africa.ui.kit.tag

/**
 * The money hub: the balance header with its actions, then the ledger's movements and
 * their reconciliation. Presentational: it renders the [state] and [ledger] it is handed.
 *
 * [online] disables Send, Buy and Cash out while offline; Receive stays available.
 * An empty message is shown when the ledger has no entries and nothing is loading.
 */
@Composable
fun MoneyScreen(
  state: MoneyUiState,
  onReceive: () -> Unit,
  onSend: () -> Unit,
  modifier: Modifier = Modifier,
  online: Boolean = true,
  onSetScreenLock: () -> Unit = {},
  ledger: Ledger = Ledger(),
  onBuy: () -> Unit = {},
  onCashOut: () -> Unit = {},
  onMovement: (LedgerEntry) -> Unit = {},
) {
  // Resources are read once here and passed to every MovementRow, because the row resolves
  // titleRes and its subtitle through a plain Resources rather than through stringResource.
  val res = LocalContext.current.resources
  // Scrolling is left to the LazyColumn below, and gutter and padding are zeroed so each item sets
  // its own horizontal inset; movement rows use this to make their clickable area span the full
  // width.
  KitScreen(
    modifier,
    topBar = { KitTitleBar(stringResource(R.string.money_balance_title)) },
    scrollable = false,
    gutter = false,
    contentPadding = PaddingValues(0.dp),
  ) {
    LazyColumn(
      modifier = Modifier.fillMaxSize(),
      contentPadding = PaddingValues(top = 10.dp, bottom = 24.dp),
    ) {
      item {
        Header(state, online, onSend, onReceive,
          onBuy = onBuy, onCashOut = onCashOut, onSetScreenLock = onSetScreenLock)
      }
      // Both conditions are needed: with no entries while loading is true, the else branch still
      // shows the heading and Reconciliation with zero rows, so the empty message never appears
      // before loading has finished.
      if (ledger.entries.isEmpty() && !state.loading) {
        item { EmptyLedger() }
      } else {
        item { SectionHeading(stringResource(R.string.money_balance_recent)) }
        // Rows are keyed by entry id, so ids must be unique within the ledger; the LazyColumn
        // rejects duplicate keys.
        items(ledger.entries, key = { it.id }) { entry ->
          MovementRow(entry, res, onMovement)
        }
        item { Reconciliation(state, ledger) }
      }
    }
  }
}

/** The balance card, its status lines and the Send/Receive and Buy/Cash out actions. */
@Composable
private fun Header(
  state: MoneyUiState,
  online: Boolean,
  onSend: () -> Unit,
  onReceive: () -> Unit,
  onBuy: () -> Unit,
  onCashOut: () -> Unit,
  onSetScreenLock: () -> Unit,
) {
  Column(
    modifier = Modifier.padding(horizontal = KitSpace.gutter),
    verticalArrangement = Arrangement.spacedBy(KitSpace.row),
    horizontalAlignment = Alignment.Start,
  ) {
    KitCard(padding = 20.dp, gap = 2.dp) {
      Text(stringResource(R.string.money_balance_your_dollars), color = Kit.colors.inkFaint,
        style = MaterialTheme.typography.bodyMedium)
      Text(state.total,
        color = MaterialTheme.colorScheme.onBackground,
        modifier = Modifier.tag("balance-total"), style = MaterialTheme.typography.displayLarge)
    }

    // Only one of these three lines shows, and lockScreenRequired wins; for example, a state that
    // is both lock-required and failed shows just the lock banner. The refusal and unspendable
    // lines below are checked independently and can appear alongside it.
    if (state.lockScreenRequired) {
      LockScreenRequiredBanner(onSetScreenLock, "balance-lock-required", "balance-lock-action")
    } else if (state.awaitingSetup) {
      // Before the identity loads: a placeholder, never an invented zero.
      Text(stringResource(R.string.money_balance_awaiting_setup),
        modifier = Modifier.tag("balance-awaiting-setup"),
        style = MaterialTheme.typography.bodyMedium)
    } else if (state.failed) {
      Text(stringResource(R.string.money_balance_read_failed), style = MaterialTheme.typography.bodyMedium)
    }
    // The line is shown only when refusalCopy gives a non-null string for state.setupRefusal.
    refusalCopy(state.setupRefusal)?.let { refusal ->
      Text(
        refusal,
        modifier = Modifier.tag("balance-setup-refusal"),
        color = Kit.colors.warning,
        style = MaterialTheme.typography.bodySmall,
      )
    }
    // Value counted in the total but not spendable is shown, not silently subtracted.
    if (state.hasUnspendable) {
      // The card above still shows state.total; this line reports the spendable part beside it.
      Text(
        stringResource(R.string.money_balance_unspendable, state.spendable),
        modifier = Modifier.tag("balance-unspendable"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
      )
    }
    if (!online) {
      Text(
        stringResource(R.string.money_balance_offline),
        modifier = Modifier.tag("balance-offline"),
        color = Kit.colors.warning,
        style = MaterialTheme.typography.bodySmall,
      )
    }
    // Send, Buy and Cash out wait for connectivity and a screen lock; Receive is always enabled.
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(KitSpace.row),
      verticalAlignment = Alignment.Top,
    ) {
      // Send, Buy and Cash out share one condition. With online true but lockScreenRequired true,
      // all three are disabled, and Send is the only action marked primary.
      KitQuad(
        stringResource(R.string.money_balance_action_send),
        KitIcons.arrowUp,
        onSend,
        enabled = online && !state.lockScreenRequired,
        primary = true,
        modifier = Modifier.weight(1f),
        tag = "balance-send",
      )
      // Receive has no condition, so it stays usable offline and without a screen lock.
      KitQuad(
        stringResource(R.string.money_balance_action_receive),
        KitIcons.arrowDown,
        onReceive,
        enabled = true,
        modifier = Modifier.weight(1f),
        tag = "balance-receive",
      )
    }
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(KitSpace.row),
      verticalAlignment = Alignment.Top,
    ) {
      KitQuad(
        stringResource(R.string.money_balance_action_buy),
        KitIcons.trayDown,
        onBuy,
        enabled = online && !state.lockScreenRequired,
        modifier = Modifier.weight(1f),
        tag = "balance-buy",
      )
      KitQuad(
        stringResource(R.string.money_balance_action_cash_out),
        KitIcons.trayUp,
        onCashOut,
        enabled = online && !state.lockScreenRequired,
        modifier = Modifier.weight(1f),
        tag = "balance-cashout",
      )
    }
  }
}

/**
 * The ledger's footing: a warning while the ledger is incomplete; otherwise any non-zero
 * residual (shown in the failure colour when negative), a hairline and the summed total.
 */
@Composable
private fun Reconciliation(state: MoneyUiState, ledger: Ledger) {
  Column(modifier = Modifier.padding(horizontal = KitSpace.gutter, vertical = 4.dp)) {
    // An incomplete ledger shows only the warning, with no residual and no sum, so a partial list
    // is never footed as if it reconciled.
    if (!ledger.complete) {
      Text(
        stringResource(R.string.money_balance_ledger_incomplete),
        modifier = Modifier.tag("balance-ledger-incomplete"),
        color = Kit.colors.warning,
        style = MaterialTheme.typography.bodySmall)
    } else {
      // A residual of zero draws no line. A residual of 500 uses the "before" label in the default
      // colour, while -500 uses the mismatch label in the failure colour, both formatted with the
      // ledger's decimals.
      if (ledger.residualBaseUnits != 0L) {
        val attention = ledger.residualBaseUnits > 0
        KitQLine(
          stringResource(if (attention) R.string.money_balance_ledger_before else R.string.money_balance_ledger_mismatch),
          formatResidual(ledger.residualBaseUnits, ledger.decimals),
          valueColor = if (ledger.residualBaseUnits < 0) Kit.colors.failed else null,
          tag = "balance-ledger-residual")
      }
      KitHairline()
      // The sum line repeats state.total from the header rather than adding up the listed entries.
      KitQLine(stringResource(R.string.money_balance_ledger_sum), state.total, tag = "balance-ledger-sum")
    }
  }
}

/** A titled divider over a section of the movements list. */
@Composable
private fun SectionHeading(text: String) {
  // The vertical padding spaces the heading away from the header above and the first row below.
  KitHeadline(text, modifier = Modifier.padding(start = KitSpace.gutter, end = KitSpace.gutter, top = 20.dp, bottom = 8.dp))
}

/** The ledger's empty state. */
@Composable
private fun EmptyLedger() {
  // The tag lets the empty state be found apart from the movement rows.
  KitEmptyState(
    stringResource(R.string.money_balance_empty_title),
    body = stringResource(R.string.money_balance_empty_body),
    tag = MoneyTags.LEDGER_EMPTY,
  )
}

/** One movement: its glyph, title and subtitle, and the signed amount; a tap opens it. */
@Composable
private fun MovementRow(entry: LedgerEntry, res: Resources, onClick: (LedgerEntry) -> Unit) {
  // Modifier order matters here: clickable comes before padding, so the padding is part of the
  // touch target. The tag joins ROW_PREFIX with the entry id so a specific row can be found.
  Row(
    modifier = Modifier.fillMaxWidth().clickable { onClick(entry) }.tag(MoneyTags.ROW_PREFIX + entry.id)
      .padding(horizontal = KitSpace.gutter, vertical = 8.dp),
    horizontalArrangement = Arrangement.spacedBy(KitSpace.row),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    KitAvatarIcon(glyphFor(entry))
    Column(Modifier.weight(1f)) {
      // A non-null entry.title is shown as it is; otherwise the title is resolved from titleRes.
      Text(entry.title ?: res.getString(entry.titleRes), style = MaterialTheme.typography.bodyLarge)
      Text(rowSubtitle(res, entry), color = Kit.colors.inkFaint, style = MaterialTheme.typography.bodySmall)
    }
    // The amount stays in integer base units until it is formatted here with the entry's own
    // decimals, and the inbound flag chooses the sign.
    Text(formatSignedBaseUnits(entry.amountBaseUnits, entry.decimals, entry.inbound),
      style = MaterialTheme.typography.bodyLarge)
  }
}
