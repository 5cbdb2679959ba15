package org.brametia.africa.ui.you

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.brametia.africa.R
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitAvatarIcon
import org.brametia.africa.ui.kit.KitAvatarSize
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitRadius
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSectionHead
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.tag

/**
 * Recovery screen: what survives losing a phone and what doesn't. It routes
 * to [onHandover] and changes nothing locally.
 */
@Composable
fun RecoveryScreen(
    phone: String,
    onBack: () -> Unit,
    onHandover: () -> Unit,
    modifier: Modifier = Modifier,
) {
    KitScreen(
        modifier = modifier,
        topBar = {
            KitAppBar(
                title = stringResource(R.string.you_recovery_title),
                onBack = onBack,
            )
        },
        topSpacing = KitSpace.tight,
    ) {
        KitSectionHead(stringResource(R.string.you_recovery_section_same_number))

        // ifBlank also catches whitespace-only numbers, not just the empty string.
        Card {
            // Same number; falls back to a generic label when no number is known.
            Situation(
                icon = KitIcons.chat,
                title = stringResource(R.string.you_recovery_same_number_title),
                body = stringResource(
                    R.string.you_recovery_same_number_body,
                    phone.ifBlank { stringResource(R.string.you_recovery_your_number) },
                ),
                tag = "recovery-same-number",
            )
            // Held funds.
            Situation(
                icon = KitIcons.shield,
                title = stringResource(R.string.you_recovery_money_title),
                body = stringResource(R.string.you_recovery_money_body),
                separated = true,
            )
        }

        KitSectionHead(stringResource(R.string.you_recovery_section_new_number))

        // A single situation, so separated stays false and no divider is drawn.
        Card {
            Situation(
                icon = KitIcons.phone,
                title = stringResource(R.string.you_recovery_new_number_title),
                body = stringResource(R.string.you_recovery_new_number_body),
                tag = "recovery-new-number",
            )
        }

        KitButton(
            text = stringResource(R.string.you_recovery_move_button),
            onClick = onHandover,
            tag = "recovery-move",
            modifier = Modifier.padding(horizontal = KitSpace.gutter),
        )
        // Shown under the move button so it reads together with that action.
        KitPanel(
            plain = stringResource(YouCopy.HANDOVER_MESSAGES_NOT_MONEY),
            modifier = Modifier.padding(horizontal = KitSpace.gutter),
            tag = "recovery-boundary",
        )
    }
}

// A grouped surface holding one or more situations.
@Composable
private fun Card(content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters: the first padding sits outside the background, so the gutter stays
    // uncoloured, while the 4dp vertical padding sits inside the rounded surface.
    Column(
        Modifier
            .padding(horizontal = KitSpace.gutter)
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(KitRadius.card))
            .padding(vertical = 4.dp),
        content = content,
    )
}

// One situation: an icon avatar, a semi-bold title (14sp) and a body (13sp,
// line height 19sp). [separated] draws a divider above it; [tag] is applied
// to the row when set.
@Composable
internal fun Situation(
    icon: ImageVector,
    title: String,
    body: String,
    separated: Boolean = false,
    tag: String? = null,
) {
    // The divider is emitted as a sibling before the row, so it falls between two situations in
    // the same card. The first item in a card leaves separated false, so no line appears at the
    // card's top edge. Its 13dp inset matches the row's horizontal padding.
    if (separated) HorizontalDivider(
        modifier = Modifier.padding(horizontal = 13.dp),
        thickness = 1.dp,
        color = Kit.colors.line,
    )
    // Top alignment keeps the avatar level with the title when the body wraps onto several lines.
    // The tag is added only when non-null, so untagged rows such as held funds get no test tag.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 13.dp, vertical = 11.dp)
            .let { if (tag != null) it.tag(tag) else it },
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.Top,
    ) {
        KitAvatarIcon(icon, size = KitAvatarSize.Small)
        // The column is measured after the avatar and the 11dp gap, so long text wraps within the
        // remaining width.
        Column {
            Text(
                title,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                body,
                color = Kit.colors.inkFaint,
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
        }
    }
}
