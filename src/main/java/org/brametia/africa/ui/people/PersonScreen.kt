package org.brametia.africa.ui.people

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.brametia.africa.R
import org.brametia.africa.data.local.MessageEntity
import org.brametia.africa.data.local.MessageKind
import org.brametia.africa.ui.chat.ReportSheet
import org.brametia.africa.ui.chat.formatAmount
import org.brametia.africa.ui.chat.settlementLabel
import org.brametia.africa.ui.chat.settlementOf
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitAvatar
import org.brametia.africa.ui.kit.KitAvatarSize
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitButtonKind
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSectionHead
import org.brametia.africa.ui.kit.KitSettingsRow
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTxRow
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.tag

/**
 * Person page — avatar, name, Message + Pay CTAs, your recent lines with them, your
 * movements with them, and a safety section (block / report).
 *
 * Message routes to the chat. Text colours use `onBackground`.
 *
 * @param name the display name of the person.
 * @param onMessage open the conversation with this person.
 * @param onPay open the send-cash scan flow prefilled with this person.
 */
@Composable
fun PersonScreen(
    name: String,
    viewModel: PersonViewModel,
    meId: String,
    onBack: () -> Unit,
    /** Open the conversation with this person. */
    onMessage: () -> Unit,
    /** Open the send-cash flow for this person. */
    onPay: () -> Unit,
    modifier: Modifier = Modifier,
    /** False when there is no conversation yet — picks the empty-state title. */
    hasConversation: Boolean = true,
) {
    // These flows are collected only while the lifecycle is at least STARTED, so a backgrounded
    // page stops updating.
    val blocked by viewModel.blocked.collectAsStateWithLifecycle()
    val avatarMediaId by viewModel.avatarMediaId.collectAsStateWithLifecycle()
    val reported by viewModel.reported.collectAsStateWithLifecycle()
    val recent by viewModel.recent.collectAsStateWithLifecycle()
    val movements by viewModel.movements.collectAsStateWithLifecycle()
    // Plain remember is not saved across configuration changes, so an open report sheet closes on
    // rotation.
    var reporting by remember { mutableStateOf(false) }

    KitScreen(
        modifier = modifier,
        topBar = { KitAppBar(onBack = onBack) },
        gutter = KitSpace.tight,
    ) {
        // Avatar + name.
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The avatar is keyed by the view model's userId as well as the media id, not by the
            // display name alone.
            KitAvatar(initials = name, size = KitAvatarSize.Big, mediaId = avatarMediaId, seed = viewModel.userId)
            Text(
                name,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 21.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.tag("person-name"),
            )
            if (blocked) {
                Text(stringResource(R.string.people_person_blocked), color = Kit.colors.warning, fontSize = 13.sp)
            }
        }

        // Message + Pay — guard against messaging someone they've blocked.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = KitSpace.gutter),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            KitButton(
                stringResource(R.string.people_person_message),
                onMessage,
                kind = KitButtonKind.Secondary,
                enabled = !blocked,
                modifier = Modifier.weight(1f),
                tag = "person-message",
            )
            // Pay is disabled under the same rule as Message, so no money can be sent to a blocked
            // person from this page.
            KitButton(
                stringResource(R.string.people_person_pay),
                onPay,
                enabled = !blocked,
                modifier = Modifier.weight(1f),
                tag = "person-pay",
            )
        }

        // Recent lines with them.
        if (recent.isNotEmpty()) {
            KitSectionHead(stringResource(R.string.people_person_said_head))
            // isMine decides both the prefix and the colour of each line.
            recent.forEach { m -> MessageLine(m, mine = viewModel.isMine(m, meId)) }
        }

        // Movements between the two of you.
        if (movements.isNotEmpty()) {
            KitSectionHead(stringResource(R.string.people_person_movements_head), modifier = Modifier.tag("person-movements"))
            movements.forEach { p ->
                val mine = viewModel.isMine(p, meId)
                // Outgoing rows name only the first word of the name, since substringBefore
                // returns the whole name when it has no space. Incoming rows use the full name.
                // Received money is the positive side.
                KitTxRow(
                    title = if (mine) stringResource(R.string.people_person_you_sent, name.substringBefore(' '))
                    else stringResource(R.string.people_person_sent_you, name),
                    sub = stringResource(settlementLabel(settlementOf(p))),
                    delta = formatAmount(p),
                    positive = !mine,
                )
            }
        }

        // The empty state appears only when both lists are empty. Either list alone hides it. The
        // title depends on whether a conversation exists.
        if (recent.isEmpty() && movements.isEmpty()) {
            KitEmptyState(
                title = stringResource(
                    if (hasConversation) R.string.people_person_empty_title
                    else R.string.people_person_empty_title_no_conversation,
                ),
                body = stringResource(R.string.people_person_empty_body),
                icon = KitIcons.chat,
                tag = "person-empty",
            )
        }

        // Safety.
        KitSectionHead(stringResource(R.string.people_person_safety_head))
        // Exactly one of unblock or block is shown, depending on the current blocked state. Each
        // row uses the first word of the name.
        if (blocked) {
            KitSettingsRow(
                title = stringResource(R.string.people_person_unblock_title, name.substringBefore(' ')),
                subtitle = stringResource(R.string.people_person_unblock_subtitle),
                icon = KitIcons.person,
                onClick = viewModel::unblock,
                tag = "person-unblock",
            )
        } else {
            KitSettingsRow(
                title = stringResource(R.string.people_person_block_title, name.substringBefore(' ')),
                subtitle = stringResource(R.string.people_person_block_subtitle),
                icon = KitIcons.shield,
                onClick = viewModel::block,
                tag = "person-block",
            )
        }
        // The report row stays visible after a report. The note below only confirms it and does
        // not prevent a second report.
        KitSettingsRow(
            title = stringResource(R.string.people_person_report_title, name.substringBefore(' ')),
            subtitle = stringResource(R.string.people_person_report_subtitle),
            icon = KitIcons.cloudOff,
            onClick = { reporting = true },
            tag = "person-report",
        )
        if (reported) {
            Text(
                stringResource(R.string.people_person_reported),
                color = Kit.colors.inkFaint,
                fontSize = 13.sp,
                modifier = Modifier.padding(horizontal = KitSpace.gutter).tag("person-reported"),
            )
        }
    }

    // The sheet sits outside KitScreen so it is not laid out as part of the page. Choosing a
    // reason closes the sheet before the report is sent.
    if (reporting) {
        ReportSheet(
            onDismiss = { reporting = false },
            onReport = { reason -> reporting = false; viewModel.report(reason) },
        )
    }
}

/** One recent line with them (or by you when `mine`) in the Person page's context. */
@Composable
private fun MessageLine(message: MessageEntity, mine: Boolean) {
    // A null or blank body falls back to a kind-based preview, so an empty text line never renders
    // as an empty row.
    val preview = message.body?.takeIf { it.isNotBlank() } ?: stringResource(previewOf(message))
    // Your own lines are wrapped in the "mine" format and drawn in the faint ink, so they read
    // apart from theirs.
    val line = if (mine) stringResource(R.string.people_person_message_mine, preview) else preview
    Text(
        line,
        color = if (mine) Kit.colors.inkFaint else MaterialTheme.colorScheme.onBackground,
        fontSize = 13.sp,
        lineHeight = 19.sp,
        maxLines = 2,
        modifier = Modifier.fillMaxWidth().padding(horizontal = KitSpace.gutter),
    )
}

/** The friendly fallback preview for a non-text memo kind. */
private fun previewOf(message: MessageEntity): Int = when (message.kind) {
    // Only IMAGE and VOICE get their own previews. Every other kind shares the generic one.
    MessageKind.IMAGE -> R.string.people_person_preview_image
    MessageKind.VOICE -> R.string.people_person_preview_voice
    else -> R.string.people_person_preview_other
}
