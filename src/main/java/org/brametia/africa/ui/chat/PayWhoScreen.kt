/*
 * Renders the pay-recipient picker from the members view model's state, collected with lifecycle
 * awareness so updates pause while the screen is not at least started. The state's unreachable,
 * loaded and roster fields decide which of two empty notices and the member list appear, inside a
 * non-scrolling screen scaffold. Tapping a row hands that Person to onPick, and the title argument
 * is formatted into the app bar string.
 */
package org.brametia.africa.ui.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.brametia.africa.R
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitContactRow
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSectionHead
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.people.MembersViewModel
import org.brametia.africa.ui.people.Person

/**
 * Picks a group member to pay. Shows the roster, or an empty / unreachable state, and hands the
 * tapped member to `onPick`.
 */
@Composable
fun PayWhoScreen(
    title: String,
    viewModel: MembersViewModel,
    onBack: () -> Unit,
    onPick: (Person) -> Unit,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()

    KitScreen(
        modifier = modifier,
        topBar = { KitAppBar(title = stringResource(R.string.chat_paywho_title, title), onBack = onBack) },
        scrollable = false,
        spacing = KitSpace.tight,
    ) {
        // This notice does not hide the roster below, so a state that is unreachable but still
        // holds members shows both.
        if (state.unreachable) {
            KitEmptyState(
                title = stringResource(R.string.chat_paywho_unreachable_title),
                body = stringResource(R.string.chat_paywho_unreachable_body),
                icon = KitIcons.cloudOff,
                tag = PayWhoTags.UNREACHABLE,
            )
        }

        // Requiring loaded keeps a roster that is empty only because the first load has not
        // finished from showing the empty notice, and excluding unreachable stops the two notices
        // from stacking.
        if (state.loaded && state.roster.isEmpty() && !state.unreachable) {
            KitEmptyState(
                title = stringResource(R.string.chat_paywho_empty_title),
                body = stringResource(R.string.chat_paywho_empty_body),
                icon = KitIcons.people,
                tag = PayWhoTags.EMPTY,
            )
        }

        if (state.roster.isNotEmpty()) {
            KitSectionHead(title = stringResource(R.string.chat_paywho_section))
            // Each row's tag is paywho-<userId>, and a null userId becomes an empty string, giving
            // the tag paywho-.
            state.roster.forEach { person ->
                KitContactRow(
                    name = person.name,
                    handle = stringResource(R.string.chat_paywho_member_handle),
                    onApp = true,
                    onClick = { onPick(person) },
                    tag = PayWhoTags.member(person.userId.orEmpty()),
                )
            }
        }
    }
}
