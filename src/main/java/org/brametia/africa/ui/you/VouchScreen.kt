/*
 * Shows the handovers the person can vouch for, one card each, or an empty state when the list is
 * empty. Each card's button records the item id in a local set and then passes it to onIssue. The
 * set decides, on every recomposition, whether a card shows the button or the confirmation line.
 * It is held with remember, so it lasts only while this screen stays in composition. Reopening the
 * screen brings the buttons back for ids vouched earlier, because the reply carries nothing to
 * rebuild the set from.
 */
package org.brametia.africa.ui.you

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import org.brametia.africa.R
import org.brametia.africa.data.remote.AttestableResponse
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitCard
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.tag

/** The handovers you can vouch for; one tap vouches, and the row then says so. */
@Composable
fun VouchScreen(
    chats: List<AttestableResponse>,
    onIssue: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nothing in the reply says "you vouched", so the ids vouched from this screen are kept here.
    var vouched by remember { mutableStateOf(setOf<String>()) }
    KitScreen(
        modifier = modifier,
        topBar = { KitAppBar(title = stringResource(R.string.you_vouch_title), onBack = onBack) },
        spacing = KitSpace.tight,
    ) {
        // An empty chats list shows only the empty state, without the explanatory panel.
        if (chats.isEmpty()) {
            KitEmptyState(
                title = stringResource(R.string.you_vouch_empty_title),
                body = stringResource(R.string.you_vouch_empty_body),
                icon = KitIcons.people,
                tag = VouchTags.EMPTY,
            )
        } else {
            KitPanel(plain = stringResource(R.string.you_vouch_panel_plain))
            Column(Modifier.fillMaxWidth().tag(VouchTags.LIST)) {
                // Each card's tag is ROW_PREFIX plus the item id, so tests can find a single
                // handover. All cards share the same title and subtitle strings.
                chats.forEach { item ->
                    KitCard(tag = VouchTags.ROW_PREFIX + item.id) {
                        Text(stringResource(R.string.you_vouch_item_title), fontWeight = FontWeight.SemiBold)
                        Text(stringResource(R.string.you_vouch_item_subtitle), color = Kit.colors.inkFaint)
                        // The set is read here, so a card switches from button to confirmation as
                        // soon as its id is added.
                        if (item.id in vouched) {
                            Text(stringResource(R.string.you_vouch_confirmed), color = Kit.colors.positive)
                        } else {
                            // The click builds a new set (vouched + item.id) rather than changing
                            // the old one, and that assignment is what triggers recomposition. The
                            // id is added before onIssue runs, so the card shows the confirmation
                            // on the next frame without waiting for the caller. Adding an id that
                            // is already present leaves the set as it was.
                            KitButton(
                                text = stringResource(R.string.you_vouch_confirm),
                                onClick = {
                                    vouched = vouched + item.id
                                    onIssue(item.id)
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}
