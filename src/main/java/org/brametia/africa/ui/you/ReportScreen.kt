/*
 * Renders a stateless report form from a ReportUiState: a list of reasons, a list of people to
 * pick, a send button and a block shortcut. Every tap goes to a caller lambda and nothing is
 * stored here. Checkmarks therefore move only when the caller passes in a new state after onReason
 * or onPerson fires. Whether sending is possible is decided entirely by state.canSend, not by the
 * reason or person selection read here.
 */
package org.brametia.africa.ui.you

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import org.brametia.africa.R
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitAvatar
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSectionHead
import org.brametia.africa.ui.kit.KitSettingsRow
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.tag

@Composable
fun ReportScreen(
    state: ReportUiState,
    onReason: (ReportReason) -> Unit,
    onPerson: (String) -> Unit,
    onSend: () -> Unit,
    onBlocked: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    KitScreen(
        modifier = modifier,
        topBar = { KitAppBar(title = stringResource(R.string.you_report_title), onBack = onBack) },
        footer = {
            Column(modifier = Modifier.padding(horizontal = KitSpace.gutter, vertical = 10.dp)) {
                // Sits in the footer rather than the non-scrolling content, and stays disabled
                // whenever state.canSend is false.
                KitButton(
                    text = stringResource(R.string.you_report_send_button),
                    onClick = onSend,
                    enabled = state.canSend,
                    tag = "report-send"
                )
            }
        },
        scrollable = false,
        spacing = KitSpace.tight
    ) {
        KitSectionHead(title = stringResource(R.string.you_report_section_what))
        // One row per enum constant, in declaration order. A row shows a check only when it equals
        // state.reason. Its tag comes from the lowercased constant name, so a constant named SPAM
        // would give "report-reason-spam".
        ReportReason.entries.forEach { r ->
            KitSettingsRow(
                title = stringResource(r.label),
                subtitle = stringResource(r.detail),
                trailing = if (state.reason == r) {
                    { Icon(KitIcons.check, contentDescription = null) }
                } else null,
                tag = "report-reason-${r.name.lowercase()}",
                onClick = { onReason(r) }
            )
        }

        KitSectionHead(title = stringResource(R.string.you_report_section_who))
        // With no people, a placeholder replaces the rows, so no person can be picked.
        if (state.people.isEmpty()) {
            KitEmptyState(
                icon = KitIcons.chat,
                title = stringResource(R.string.you_report_no_people_title),
                body = stringResource(R.string.you_report_no_people_body),
                tag = "report-no-people"
            )
        } else {
            Column(Modifier.fillMaxWidth().tag("report-people")) {
                state.people.forEach { p ->
                    val name = p.name ?: stringResource(R.string.core_unnamed_person)
                    KitSettingsRow(
                        title = name,
                        subtitle = stringResource(R.string.you_report_person_subtitle),
                        trailing = if (state.selected == p.userId) {
                            { Icon(KitIcons.check, contentDescription = null) }
                        } else null,
                        leading = { KitAvatar(initials = name) },
                        tag = "report-person-${p.userId}",
                        onClick = { onPerson(p.userId) }
                    )
                }
            }
        }

        // Shown in both branches, including when the people list is empty. It calls onBlocked
        // without passing any person.
        KitSettingsRow(
            title = stringResource(R.string.you_report_block_instead_title),
            subtitle = stringResource(R.string.you_report_block_instead_subtitle),
            icon = KitIcons.shield,
            onClick = onBlocked
        )
    }
}
