package org.brametia.africa.ui.points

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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.brametia.africa.R
import org.brametia.africa.data.remote.ReferralsResponse
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitButtonKind
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitQLine
import org.brametia.africa.ui.kit.KitRadius
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.tag

/**
 * Invite-a-friend screen. Pure: the hero (the response's `rate`), stats and cap
 * read [referrals]; when it is null the "unavailable" panel is shown instead.
 * The send-money and share buttons are always shown. Tags: `invite-rate`,
 * `invite-joined`, `invite-qualified`, `invite-points`, `invite-cap`, then the
 * actions `invite-send-money` and `invite-share`.
 */
@Composable
fun InviteFriendScreen(
    referrals: ReferralsResponse?,
    onBack: () -> Unit,
    onSendMoney: () -> Unit,
    onShare: () -> Unit,
    modifier: Modifier = Modifier,
) {
    KitScreen(modifier, topBar = {
        KitAppBar(title = stringResource(INVITE_TITLE), onBack = onBack)
    }) {
        // A null response replaces both the hero and the stats block with one panel, so no field
        // of referrals is read on this path.
        if (referrals == null) {
            KitPanel(null, stringResource(INVITE_UNAVAILABLE), tag = "invite-unavailable")
        } else {
            Column(
                Modifier.fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(KitRadius.card))
                    .padding(vertical = 18.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    stringResource(INVITE_HERO_LABEL),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                )
                // The rate is passed as the format argument of points_rate_plus, so the string
                // resource decides its prefix and layout.
                Text(
                    stringResource(R.string.points_rate_plus, referrals.rate),
                    style = MaterialTheme.typography.displayLarge,
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    modifier = Modifier.tag("invite-rate"),
                )
                Text(
                    stringResource(INVITE_HERO_SUB),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontSize = 13.sp,
                )
            }
            Column(
                Modifier.fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(KitRadius.row))
                    .padding(horizontal = 13.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Joined and qualified render as plain integers, while points and held go through
                // fmtPoints.
                KitQLine(stringResource(INVITE_JOINED), referrals.joined.toString(), tag = "invite-joined")
                KitQLine(stringResource(INVITE_QUALIFIED), referrals.qualified.toString(), tag = "invite-qualified")
                KitQLine(stringResource(INVITE_POINTS), fmtPoints(referrals.points), tag = "invite-points")
                // The held row appears only when pointsHeld is above zero, so a zero or negative
                // value hides it. It has no test tag, unlike the other rows.
                if (referrals.pointsHeld > 0) {
                    KitQLine(stringResource(INVITE_HELD), fmtPoints(referrals.pointsHeld))
                }
                // The cap row is always present. Capped shows the "yes" string, and false falls
                // back to INVITE_CAP_NONE rather than hiding the row.
                KitQLine(
                    stringResource(INVITE_CAP),
                    if (referrals.capped) stringResource(R.string.points_invite_cap_yes)
                    else stringResource(INVITE_CAP_NONE),
                    tag = "invite-cap",
                )
            }
        }

        // This column sits outside the null check, so send-money and share stay available even
        // when referrals is null and only the unavailable panel is shown.
        Column(verticalArrangement = Arrangement.spacedBy(9.dp), horizontalAlignment = Alignment.Start) {
            KitButton(stringResource(INVITE_SEND), onClick = onSendMoney, tag = "invite-send-money")
            KitButton(stringResource(INVITE_SHARE), onClick = onShare, kind = KitButtonKind.Secondary, tag = "invite-share")
        }
    }
}
