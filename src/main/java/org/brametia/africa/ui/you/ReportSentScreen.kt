package org.brametia.africa.ui.you

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.brametia.africa.R
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAvatarIcon
import org.brametia.africa.ui.kit.KitAvatarSize
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitButtonKind
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTitleBar
import org.brametia.africa.ui.kit.tag

/**
 * Confirmation shown after a report is sent: a check, a heading, a plain-language
 * panel, a button to the blocked list, a secondary button back to chats, and a
 * closing line.
 */
@Composable
fun ReportSentScreen(
    onBlocked: () -> Unit,
    onChats: () -> Unit,
    modifier: Modifier = Modifier,
) {
    KitScreen(
        modifier = modifier,
        topBar = { KitTitleBar(stringResource(R.string.you_report_sent_title)) },
        spacing = KitSpace.block,
    ) {
        // Check and heading share one column, so they stay centred and 12dp apart as a single
        // child, separate from the screen's block spacing; the 24dp top pad drops them below the
        // title.
        Column(
            Modifier.fillMaxWidth().padding(top = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            KitAvatarIcon(KitIcons.check, size = KitAvatarSize.Big, accent = true)
            // Tagged DONE so tests can confirm this screen by its heading.
            Text(
                stringResource(R.string.you_report_sent_heading),
                modifier = Modifier.tag(ReportSentTags.DONE),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 21.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        KitPanel(plain = stringResource(R.string.you_report_sent_blocked_plain))
        // Default kind makes the blocked list the main action; chats below is Secondary.
        KitButton(
            text = stringResource(R.string.you_report_sent_see_blocked),
            onClick = onBlocked,
            tag = ReportSentTags.BLOCKED,
        )
        KitButton(
            text = stringResource(R.string.you_report_sent_back_to_chats),
            onClick = onChats,
            kind = KitButtonKind.Secondary,
            tag = ReportSentTags.CHATS,
        )
        // Small faint text; the 17sp line height keeps a wrapped closing line readable.
        Text(
            stringResource(R.string.you_report_sent_no_reply),
            modifier = Modifier.tag(ReportSentTags.NO_REPLY),
            color = Kit.colors.inkFaint,
            fontSize = 12.sp,
            lineHeight = 17.sp,
        )
    }
}
