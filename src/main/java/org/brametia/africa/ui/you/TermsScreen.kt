/*
 * Builds the terms screen from localized strings. TermsScreen fills a KitScreen, whose app bar
 * back button calls onBack, with eight topic blocks followed by an entity line. Each block goes
 * through the private Block, which stacks a heading above a KitPanel. The TermsTags constants are
 * attached so that tests can find each panel and the entity line. The YouCopy and R.string ids are
 * resolved with stringResource during composition, so the text follows the current locale.
 */
package org.brametia.africa.ui.you

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.brametia.africa.R
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.tag

/** "Terms & promises": one block per topic, each a heading over a [KitPanel] carrying
 *  the plain wording and the legal wording, followed by the entity line.
 *
 *  When [countryName] is known, the ramp block's legal text is wrapped in a
 *  country-specific string; otherwise the generic ramp legal text is shown. */
@Composable
fun TermsScreen(onBack: () -> Unit, modifier: Modifier = Modifier, countryName: String? = null) {
    // The tight spacing sets the gap between the eight blocks and the entity line that this lambda
    // emits.
    KitScreen(
        modifier = modifier,
        topBar = {
            KitAppBar(
                title = stringResource(R.string.you_terms_title),
                onBack = onBack,
            )
        },
        spacing = KitSpace.tight,
    ) {
        // The blocks render in this fixed order. Moving one changes only its position on screen,
        // because each block carries its own TermsTags constant.
        Block(
            heading = stringResource(R.string.you_terms_heading_money),
            plain = stringResource(YouCopy.TERMS_MONEY_PLAIN),
            legal = stringResource(YouCopy.TERMS_MONEY_LEGAL),
            tag = TermsTags.MONEY,
        )
        Block(
            heading = stringResource(R.string.you_terms_heading_ramp),
            plain = stringResource(YouCopy.TERMS_RAMP_PLAIN),
            legal = countryName?.let { stringResource(R.string.you_terms_ramp_legal_in_country, it, stringResource(YouCopy.TERMS_RAMP_LEGAL)) }
                ?: stringResource(YouCopy.TERMS_RAMP_LEGAL),
            tag = TermsTags.RAMP,
        )
        Block(
            heading = stringResource(R.string.you_terms_heading_escrow),
            plain = stringResource(YouCopy.TERMS_ESCROW_PLAIN),
            legal = stringResource(YouCopy.TERMS_ESCROW_LEGAL),
            tag = TermsTags.ESCROW,
        )
        Block(
            heading = stringResource(R.string.you_terms_heading_points),
            plain = stringResource(YouCopy.TERMS_POINTS_PLAIN),
            legal = stringResource(YouCopy.TERMS_POINTS_LEGAL),
            tag = TermsTags.POINTS,
        )
        Block(
            heading = stringResource(R.string.you_terms_heading_inbound),
            plain = stringResource(YouCopy.TERMS_INBOUND_PLAIN),
            legal = stringResource(YouCopy.TERMS_INBOUND_LEGAL),
            tag = TermsTags.INBOUND,
        )
        Block(
            heading = stringResource(R.string.you_terms_heading_messages),
            plain = stringResource(YouCopy.TERMS_MESSAGES_PLAIN),
            legal = stringResource(YouCopy.TERMS_MESSAGES_LEGAL),
            tag = TermsTags.MESSAGES,
        )
        Block(
            heading = stringResource(R.string.you_terms_heading_diagnostics),
            plain = stringResource(YouCopy.TERMS_DIAGNOSTICS_PLAIN),
            legal = stringResource(YouCopy.TERMS_DIAGNOSTICS_LEGAL),
            tag = TermsTags.DIAGNOSTICS,
        )
        Block(
            heading = stringResource(R.string.you_terms_heading_account),
            plain = stringResource(YouCopy.TERMS_ACCOUNT_PLAIN),
            legal = stringResource(YouCopy.TERMS_ACCOUNT_LEGAL),
            tag = TermsTags.ACCOUNT,
        )

        // Full width lets TextAlign.Center centre the line across the whole column rather than
        // within the text's own width.
        Text(
            text = stringResource(YouCopy.TERMS_ENTITY),
            color = Kit.colors.inkFaint,
            fontSize = 12.sp,
            lineHeight = 16.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().tag(TermsTags.ENTITY),
        )
    }
}

/**
 * Block receives plain, legal and tag and passes them unchanged to KitPanel.
 */
@Composable
private fun Block(heading: String, plain: String, legal: String, tag: String) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = heading,
            color = Kit.colors.inkFaint,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(bottom = 5.dp),
        )
        // The tag goes on the KitPanel, not on the heading, so a test that finds a block by its
        // TermsTags value reaches the panel carrying its plain and legal text.
        KitPanel(plain = plain, legal = legal, tag = tag)
    }
}
