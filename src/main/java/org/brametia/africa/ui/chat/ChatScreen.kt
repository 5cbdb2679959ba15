/*
 * Draws one chat thread from three ChatViewModel flows: the messages, the blocked flag and the
 * counterparty's avatar id. The draft text, the open menu and the report sheet are local Compose
 * state held by this screen. The blocked flag drives several parts of the screen: the header
 * subtitle, the menu label, the footer (a notice instead of the composer) and whether the empty
 * state offers paying. User actions go back to the view model as send, block or unblock, report,
 * retry and onVisible calls.
 */
package org.brametia.africa.ui.chat

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.brametia.africa.R
import org.brametia.africa.ui.kit.KitAction
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitAvatar
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitWho
import org.brametia.africa.ui.kit.tag

/** The top of a thread, the timeline of its bubbles, and the composer under
 *  the keyboard. A one-to-one thread and a group are the same screen. */
@Composable
fun ChatScreen(
    title: String,
    otherUserId: String,
    viewModel: ChatViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    isGroup: Boolean = false,
    onOpenWho: (() -> Unit)? = null,
    onPay: () -> Unit = {},
    media: MediaController = rememberMediaController(),
    /** Attachment support for the composer; `null` when not available. */
    composerMedia: ComposerMedia? = null,
) {
    // Collection stops while the lifecycle is below STARTED, so no updates are read while the
    // screen is in the background.
    val thread by viewModel.thread.collectAsStateWithLifecycle()
    val blocked by viewModel.blocked.collectAsStateWithLifecycle()
    val avatarMediaId by viewModel.counterpartyAvatarId.collectAsStateWithLifecycle()
    // The draft is cleared only after viewModel.send has read it, so reversing the two steps in
    // onSend would send an empty string.
    var draft by remember { mutableStateOf("") }
    var menuOpen by remember { mutableStateOf(false) }
    // While true, the ReportSheet below is shown. The overflow menu sets it, and the sheet clears
    // it on dismiss or submit.
    var reporting by remember { mutableStateOf(false) }
    // The same state drives the LazyColumn and the auto-scroll effect, so the scroll can reach the
    // list it moves.
    val listState = rememberLazyListState()

    // Report the newest sequenced message as seen.
    LaunchedEffect(thread) { viewModel.onVisible(thread.mapNotNull { it.seq }.maxOrNull()) }
    // The effect is keyed on the count, so it runs only when messages are added or removed. For
    // example, a thread going from 3 to 4 messages scrolls to index 3. The empty check matters
    // because lastIndex is -1 for an empty list.
    LaunchedEffect(thread.size) { if (thread.isNotEmpty()) listState.animateScrollToItem(thread.lastIndex) }

    // The keyboard inset is applied once, on this outer modifier, and KitScreen adds
    // no inset of its own, so the composer rises with the keyboard.
    KitScreen(
        modifier = modifier.imePadding(),
        topBar = {
            KitAppBar(
                who = KitWho(
                    title,
                    if (blocked) stringResource(R.string.chat_header_blocked) else null,
                    onOpenWho,
                    "chat-who",
                ),
                onBack = onBack,
                avatar = {
                    KitAvatar(
                        initials = title,
                        seed = if (isGroup) title else otherUserId,
                        group = isGroup,
                        mediaId = if (isGroup) null else avatarMediaId,
                    )
                },
                trailing = KitAction(
                    KitIcons.settings,
                    stringResource(R.string.chat_action_more),
                    { menuOpen = true },
                    "overflow",
                    menu = {
                        ChatOverflowMenu(
                            expanded = menuOpen,
                            blocked = blocked,
                            onDismiss = { menuOpen = false },
                            onBlock = { menuOpen = false; if (blocked) viewModel.unblock() else viewModel.block() },
                            onReport = { menuOpen = false; reporting = true },
                        )
                    },
                ),
            )
        },
        footer = {
            if (blocked) Text(
                text = stringResource(R.string.chat_blocked_notice),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.fillMaxWidth().padding(16.dp).tag("blocked-notice"),
            )
            else Composer(
                draft = draft,
                onDraft = { draft = it },
                onSend = { viewModel.send(draft); draft = "" },
                onPay = onPay,
                media = composerMedia,
            )
        },
        scrollable = false,
        contentPadding = PaddingValues(0.dp),
    ) {
        // Both branches take the remaining height with weight(1f), so the footer stays at the
        // bottom even when there is nothing to list.
        if (thread.isEmpty()) {
            // A blocked peer can't be paid, so the pay action isn't offered.
            KitEmptyState(
                title = stringResource(R.string.chat_empty_title),
                modifier = Modifier.weight(1f),
                body = null,
                icon = KitIcons.chat,
                actionLabel = if (blocked) null else stringResource(R.string.chat_empty_pay),
                onAction = if (blocked) null else onPay,
                tag = "chat-empty",
            )
        } else {
            // This list is composed only when the thread has messages. While the thread is empty,
            // listState has no list to scroll, and the effect above skips the call anyway.
            LazyColumn(state = listState, modifier = Modifier.weight(1f)) {
                // Keying by id keeps each bubble's item state tied to its message as the list
                // changes. LazyColumn throws if two messages share an id.
                items(thread, key = { it.id }) { message ->
                    MessageBubble(message, viewModel.isMine(message), viewModel::retry, media = media)
                }
            }
        }
    }

    // The viewer is shown whenever the media controller reports a photo being viewed, and it is
    // composed after KitScreen rather than inside its content.
    media.viewing?.let { PhotoViewer(it, onDismiss = media::closeViewer) }
    // The flag is reset before viewModel.report runs, so the sheet closes whatever the report call
    // does.
    if (reporting) {
        ReportSheet(
            onDismiss = { reporting = false },
            onReport = { reason ->
                reporting = false
                viewModel.report(reason)
            },
        )
    }
}

/** The thread's overflow menu: block or unblock, and report. */
@Composable
private fun ChatOverflowMenu(
    expanded: Boolean,
    blocked: Boolean,
    onDismiss: () -> Unit,
    onBlock: () -> Unit,
    onReport: () -> Unit,
) {
    // Open or closed is decided only by the caller's flag. Each handler passed in by ChatScreen
    // also sets that flag back to false.
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        // One item both blocks and unblocks. Its label follows the blocked state, and the caller's
        // onBlock handles either case.
        DropdownMenuItem(
            text = { Text(if (blocked) stringResource(R.string.chat_menu_unblock) else stringResource(R.string.chat_menu_block)) },
            onClick = onBlock,
        )
        // Choosing this item only opens the report sheet. Nothing is reported until a reason is
        // picked there.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.chat_menu_report)) },
            onClick = onReport,
        )
    }
}
