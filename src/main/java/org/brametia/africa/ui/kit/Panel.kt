package org.brametia.africa.ui.kit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The surface-card building block: a full-width [kitCard] with 16dp padding.
 *
 * It holds two optional texts: [plain] is body-medium `onBackground`, [legal] is body-small
 * `inkFaint` (and sits below [plain] with an 8dp gap when both are set).
 *
 * @param tag The tag applied to the panel's outer element.
 */
@Composable
fun KitPanel(
    modifier: Modifier = Modifier,
    plain: String? = null,
    legal: String? = null,
    tag: String? = null,
) {
    // The caller's modifier comes first, and the 16dp padding follows kitCard, so the inset
    // applies inside the card. The tag is added only when non-null, so an untagged panel gets no
    // extra modifier.
    Column(
        modifier = modifier
            .then(Modifier.fillMaxWidth())
            .kitCard()
            .padding(16.dp)
            .let { if (tag != null) it.tag(tag) else it },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // With both texts null, the panel still renders as an empty padded card.
        if (plain != null) {
            Text(
                text = plain,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onBackground,
            )
        }
        // The 8dp top gap depends on plain, so a legal-only panel starts flush at the card
        // padding.
        if (legal != null) {
            Text(
                text = legal,
                modifier = (if (plain != null) Modifier.padding(top = 8.dp) else Modifier),
                style = MaterialTheme.typography.bodySmall,
                color = Kit.colors.inkFaint,
            )
        }
    }
}
