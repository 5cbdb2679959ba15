package org.brametia.africa.ui.list

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.brametia.africa.R
import org.brametia.africa.data.local.ConversationRow
import org.brametia.africa.data.local.displayTitle
import org.brametia.africa.data.local.isGroup
import org.brametia.africa.data.local.preview
import org.brametia.africa.ui.kit.KitAction
import org.brametia.africa.ui.kit.KitBanner
import org.brametia.africa.ui.kit.KitChatRow
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitFab
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTitleBar
import org.brametia.africa.ui.kit.tag

/** The inbox — the chat-list home: an avatar + name + the summary's `preview` + a last-activity
 *  time, a pending-claims banner, and the new-chat FAB. */
@Composable
fun ConversationListScreen(
    viewModel: ConversationListViewModel,
    onOpen: (ConversationRow) -> Unit,
    modifier: Modifier = Modifier,
    onNew: () -> Unit = {},
    onSearch: () -> Unit = {},
    onOpenClaim: (PendingClaimRow) -> Unit = {},
) {
    // Collection pauses while the lifecycle is below STARTED.
    val rows by viewModel.rows.collectAsStateWithLifecycle()
    val pending by viewModel.pendingCount.collectAsStateWithLifecycle()
    val claims by viewModel.pendingClaims.collectAsStateWithLifecycle()

    KitScreen(
        modifier = modifier,
        topBar = {
            KitTitleBar(
                title = stringResource(R.string.list_title),
                action = KitAction(
                    icon = KitIcons.search,
                    label = stringResource(R.string.list_action_search),
                    onClick = onSearch,
                    tag = "list-search",
                ),
            )
        },
        fab = {
            KitFab(
                icon = KitIcons.plus,
                label = stringResource(R.string.list_fab_new),
                onClick = onNew,
                tag = "list-new",
            )
        },
        spacing = KitSpace.tight,
    ) {
        if (pending > 0) {
            // The count is passed twice: once to pick the plural form and once as the format
            // argument. For example, 3 fills "%d" with 3.
            val banner = pluralStringResource(R.plurals.list_pending_waiting, pending, pending)
            KitBanner(
                text = banner,
                modifier = Modifier.fillMaxWidth(),
                icon = KitIcons.clock,
                tag = "list-pending",
            )
        }

        if (claims.isNotEmpty()) {
            val resources = LocalContext.current.resources
            // Claims sit in a plain Column above the lazy list, so every claim row is composed at
            // once.
            Column(modifier = Modifier.fillMaxWidth().tag("list-claims")) {
                claims.forEach { claim ->
                    val name = claim.name ?: stringResource(claim.nameFallback)
                    // Claims are timed against their own asOfMillis rather than the device clock,
                    // unlike the conversation rows.
                    val time = timeAgo(resources, claim.sentAtMillis, claim.asOfMillis)
                    val preview = stringResource(R.string.list_claim_waiting, claim.amount)
                    KitChatRow(
                        name = name,
                        preview = preview,
                        time = time,
                        claim = true,
                        claimIcon = KitIcons.arrowUp,
                        actionIcon = KitIcons.clock,
                        onClick = { onOpenClaim(claim) },
                        tag = ListTags.claim(claim.claimId),
                    )
                }
            }
        }

        // The empty state appears only when there are neither conversations nor claims. With
        // claims but no rows, the list below is composed empty.
        if (rows.isEmpty() && claims.isEmpty()) {
            KitEmptyState(
                icon = KitIcons.chat,
                title = stringResource(R.string.list_empty_title),
                body = stringResource(R.string.list_empty_body),
                actionLabel = stringResource(R.string.list_empty_action),
                onAction = onNew,
                tag = "list-empty",
            )
        } else {
            LazyColumn(modifier = Modifier.fillMaxWidth().tag("chat-list")) {
                // Keying by id keeps each row's item state attached to its conversation when the
                // list reorders. Ids must be unique, because LazyColumn throws on duplicate keys.
                items(rows, key = { it.id }) { row ->
                    ConversationListRow(row = row, onClick = { onOpen(row) })
                }
            }
        }
    }
}

/**
 * One inbox row — the shared [KitChatRow] fed a single [ConversationRow]: the counterparty
 * profile photo + name, the summary's [preview] line, and the formatted last-activity time.
 */
@Composable
private fun ConversationListRow(row: ConversationRow, onClick: () -> Unit) {
    val resources = LocalContext.current.resources
    val name = displayTitle(row, resources)
    // A non-positive sortAt counts as "no activity yet", so the time is null and no time is shown.
    // For example, 0L shows no time, while 1_700_000_000_000L is formatted against the current
    // clock.
    val sortAt = row.sortAt.takeIf { it > 0L }
    // The reference time is taken during composition, so the "ago" text only advances when this
    // row recomposes.
    val time = sortAt?.let { timeAgo(resources, it, System.currentTimeMillis()) }
    val preview = preview(row, resources) ?: stringResource(R.string.list_row_no_messages)
    KitChatRow(
        name = name,
        preview = preview,
        time = time,
        initials = name,
        group = isGroup(row),
        unread = row.unreadCount,
        avatarId = row.counterpartyAvatarId,
        seed = row.counterpartyId,
        onClick = onClick,
        tag = "chat-row-${row.id}",
    )
}
