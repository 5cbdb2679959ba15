/*
 * Draws a read-only security summary screen that keeps no state and takes all its text from string
 * resources, some through YouCopy keys. Each of the four callbacks goes straight to one control:
 * onBack to the app bar, onBlocked and onReport to the two settings rows, and onRecovery to the
 * bottom button, so the caller decides where each leads. KitScreen is called with gutter set to
 * false, so blocks that need a side inset add KitSpace.gutter padding themselves.
 */
package org.brametia.africa.ui.you

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.brametia.africa.R
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAvatarSize
import org.brametia.africa.ui.kit.KitButtonKind
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitRadius
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitAvatarIcon
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitQLine
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSectionHead
import org.brametia.africa.ui.kit.KitSettingsRow
import org.brametia.africa.ui.kit.tag

/**
 * Security / facts: a headline, a list of plain facts about the account, a
 * loss-is-final notice, and rows leading to blocked users, reporting and recovery.
 */
@Composable
fun SecurityScreen(
    onBack: () -> Unit,
    onBlocked: () -> Unit,
    onReport: () -> Unit,
    onRecovery: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // spacing = KitSpace.tight sets the gap between the stacked blocks below, and gutter = false
    // is why the headline, facts card, notice and button each pad themselves horizontally.
    KitScreen(
        modifier = modifier,
        topBar = {
            KitAppBar(
                title = stringResource(R.string.you_security_title),
                onBack = onBack,
            )
        },
        gutter = false,
        spacing = KitSpace.tight,
    ) {
        // Headline framing.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = KitSpace.gutter, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The shield avatar is drawn big and accented as the headline's visual anchor, and the
            // blocked-users row further down reuses the same shield icon.
            KitAvatarIcon(
                icon = KitIcons.shield,
                size = KitAvatarSize.Big,
                accent = true,
            )
            // Headline and subline are centred to match the column's CenterHorizontally alignment;
            // only the headline gets a tag, "security-headline".
            Text(
                text = stringResource(YouCopy.KEY_HEADLINE),
                modifier = Modifier.tag("security-headline"),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 21.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Text(
                text = stringResource(YouCopy.KEY_MADE_HERE),
                color = Kit.colors.inkFaint,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
        }

        // Facts about the account.
        Column(
            modifier = Modifier
                .padding(horizontal = KitSpace.gutter)
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(KitRadius.card))
                .padding(horizontal = 13.dp, vertical = 6.dp)
                .tag("security-facts"),
        ) {
            // The modifier order on this card matters: the outer gutter padding comes before
            // background, so the surface colour and rounded card shape sit inside the inset, and
            // the later 13 by 6 dp padding spaces these rows away from the card edge.
            KitQLine(stringResource(R.string.you_security_facts_account_label), stringResource(R.string.you_security_facts_account_value))
            // The password row and the copy row both show the same security_facts_none string as
            // their value.
            KitQLine(stringResource(R.string.you_security_facts_password_label), stringResource(R.string.you_security_facts_none))
            KitQLine(stringResource(R.string.you_security_facts_keep_safe_label), stringResource(YouCopy.NOTHING_TO_KEEP))
            // Only the copy row overrides valueColor, so its value shows in the warning colour
            // while the other four rows keep the default.
            KitQLine(stringResource(R.string.you_security_facts_copy_label), stringResource(R.string.you_security_facts_none), valueColor = Kit.colors.warning)
            KitQLine(stringResource(R.string.you_security_facts_payment_label), stringResource(R.string.you_security_facts_payment_value))
        }

        // Loss-is-final notice.
        Column(
            modifier = Modifier.padding(horizontal = KitSpace.gutter),
            verticalArrangement = Arrangement.spacedBy(KitSpace.tight),
        ) {
            // The column holds only this panel, so its spacedBy arrangement adds no gap yet; it
            // only matters if more notices are added beside it.
            KitPanel(
                plain = stringResource(YouCopy.LOSS_IS_FINAL),
                tag = "security-loss",
            )
        }

        // This section head groups the two rows under it, which get no padding from this file.
        KitSectionHead(title = stringResource(R.string.you_security_section_safety))
        KitSettingsRow(
            title = stringResource(R.string.you_blocked_title),
            subtitle = stringResource(R.string.you_blocked_row_subtitle),
            icon = KitIcons.shield,
            onClick = onBlocked,
            tag = "security-blocked",
        )
        // The report row uses the cloudOff icon and its own security-specific subtitle string
        // rather than a shared one.
        KitSettingsRow(
            title = stringResource(R.string.you_report_title),
            subtitle = stringResource(R.string.you_security_report_subtitle),
            icon = KitIcons.cloudOff,
            onClick = onReport,
            tag = "security-report",
        )
        // Recovery is a Secondary button rather than a settings row, so it gets the gutter padding
        // explicitly and closes the screen with its own tag, "security-recovery".
        KitButton(
            text = stringResource(R.string.you_security_recovery_button),
            onClick = onRecovery,
            modifier = Modifier.padding(horizontal = KitSpace.gutter),
            kind = KitButtonKind.Secondary,
            tag = "security-recovery",
        )
    }
}
