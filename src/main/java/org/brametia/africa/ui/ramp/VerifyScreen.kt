/*
 * Renders the one-time identity check screen for a cash-out partner, and builds the list of items
 * that partner asks for. VerifyScreen reads a VerifyUiState and resolves the partner name once,
 * then uses that name in every string that mentions the partner. askedFor turns the state's
 * country code into three pairs of label and detail string resources. The private Step composable
 * draws each pair as a numbered row, in list order. The screen keeps no state of its own and
 * reports user actions only through the onBack, onContinue and onRecheck callbacks.
 */
package org.brametia.africa.ui.ramp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.brametia.africa.R
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitAvatarIcon
import org.brametia.africa.ui.kit.KitAvatarSize
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitButtonKind
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitRadius
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.tag

/** Explains what an off-ramp partner asks for to verify the user once before cashing out:
 *  name, ID document and a selfie. Offers to continue in the partner's widget when a URL is
 *  available, and to recheck the verification status. */
@Composable
fun VerifyScreen(
    state: VerifyUiState,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onContinue: (String) -> Unit = {},
    onRecheck: () -> Unit = {},
) {
    // When providerName is null, a generic partner string is used instead, so every formatted
    // title and panel always gets a name to insert.
    val who = state.providerName ?: stringResource(R.string.ramp_our_partner)
    // This runs again on each recomposition. A null or unlisted country code still returns three
    // steps, with the default ID detail.
    val steps = askedFor(state.countryCode)

    KitScreen(
        modifier = modifier,
        topBar = {
            KitAppBar(
                title = stringResource(R.string.ramp_verify_title, who),
                onBack = onBack,
            )
        },
        footer = {
            Column(Modifier.padding(horizontal = KitSpace.gutter, vertical = 12.dp)) {
                // The continue button appears only when a widget URL is set, and the URL captured
                // here is the value passed to onContinue.
                state.widgetUrl?.let { url ->
                    KitButton(
                        text = stringResource(R.string.ramp_verify_continue, who),
                        onClick = { onContinue(url) },
                        tag = "verify-continue",
                    )
                }
                // While state.checking is true, the label changes and the button is disabled.
                // Further taps cannot trigger onRecheck until the caller clears the flag.
                KitButton(
                    text = stringResource(
                        if (state.checking) R.string.ramp_verify_checking
                        else R.string.ramp_verify_recheck
                    ),
                    onClick = onRecheck,
                    modifier = Modifier.padding(top = 9.dp),
                    kind = KitButtonKind.Secondary,
                    enabled = !state.checking,
                    tag = "verify-recheck",
                )
                // This note sits below the buttons and is shown whether or not a widget URL or a
                // check is in progress.
                Text(
                    stringResource(R.string.ramp_verify_once),
                    color = Kit.colors.inkFaint,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        },
        spacing = KitSpace.row,
    ) {
        Column(
            Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(KitSpace.row),
        ) {
            KitAvatarIcon(
                icon = KitIcons.shield,
                size = KitAvatarSize.Big,
                accent = true,
            )
            Text(
                stringResource(R.string.ramp_verify_head, who),
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center,
                modifier = Modifier.tag("verify-head"),
            )
            Text(
                stringResource(R.string.ramp_verify_sub),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }

        // Shown while the partner's check is still pending.
        if (state.status == "pending") {
            // The pending panel appears only when status equals the exact lowercase string
            // "pending". Any other value hides it.
            KitPanel(plain = stringResource(R.string.ramp_verify_pending_plain, who), tag = "verify-pending")
        }

        // The tag modifier comes before the background and padding, so the test tag covers the
        // whole padded, rounded box.
        Column(
            modifier = Modifier.tag("verify-steps").then(
                Modifier
                    .fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant,
                        RoundedCornerShape(KitRadius.row),
                    )
                    .padding(horizontal = 13.dp, vertical = 6.dp),
            ),
        ) {
            // Each pair is split into its label and detail resource ids, and the steps are
            // numbered from 1. For example, the ID entry at index 1 is shown as step 2.
            steps.forEachIndexed { index, (what, detail) ->
                Step(index + 1, stringResource(what), stringResource(detail))
            }
        }

        // The licence panel is always shown, after the steps.
        KitPanel(plain = stringResource(R.string.ramp_verify_licence_plain, who), tag = "verify-licence")
    }
}

/**
 * Draws one numbered row: a 22 dp tinted circle holding the number on the left, with the label
 * above the smaller, fainter detail on the right.
 */
@Composable
private fun Step(number: Int, what: String, detail: String) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            Modifier
                .size(22.dp)
                .background(Kit.colors.tile, CircleShape),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The circle's column centers its content only horizontally. The 3 dp top padding
            // nudges the 12 sp digit down toward the middle of the 22 dp circle.
            Text(
                number.toString(),
                color = Color(0xFF54585F),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 3.dp),
            )
        }
        Column {
            Text(what, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
            Text(
                detail,
                color = Kit.colors.inkFaint,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 3.dp),
            )
        }
    }
}

/** What the partner asks for, as pairs of label and detail string resources. The ID detail
 *  depends on the market; an unknown or missing country code falls back to a generic line. */
fun askedFor(code: String?): List<Pair<Int, Int>> {
    // Matching is exact, so a lowercase "gh" or any other unlisted code falls through to the
    // default detail.
    val idDetail = when (code) {
        "GH" -> R.string.ramp_gh_verify_id_detail
        "KE" -> R.string.ramp_ke_verify_id_detail
        "NG" -> R.string.ramp_ng_verify_id_detail
        else -> R.string.ramp_verify_id_detail_default
    }
    // The order is fixed as name, ID, then selfie, and VerifyScreen numbers the steps by this
    // position.
    return listOf(
        R.string.ramp_verify_asked_name to R.string.ramp_verify_asked_name_detail,
        R.string.ramp_verify_asked_id to idDetail,
        R.string.ramp_verify_asked_face to R.string.ramp_verify_asked_face_detail,
    )
}
