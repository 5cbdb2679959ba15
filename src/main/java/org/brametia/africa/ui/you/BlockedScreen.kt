/*
 * Shows the blocked list from BlockedUiState without holding state: an unblock tap only reports
 * the person's id through onUnblock, and the row goes away only when the state it is given
 * changes. A when picks the body, in order: the list, the loading text, the unavailable state, or
 * the empty state.
 */
package org.brametia.africa.ui.you

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import org.brametia.africa.R
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitAvatar
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSettingsRow
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTextButton
import org.brametia.africa.ui.kit.tag

/** The people you blocked, each with an Unblock action; loading, empty and unavailable states. */
@Composable
fun BlockedScreen(
    state: BlockedUiState,
    onUnblock: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Raw Resources are taken from the context because rowName takes Resources rather than reading
    // composition locals.
    val res = LocalContext.current.resources
    KitScreen(
        modifier = modifier,
        topBar = { KitAppBar(title = stringResource(R.string.you_blocked_title), onBack = onBack) },
        spacing = KitSpace.tight,
    ) {
        // People are checked first, so a loaded list stays on screen even while loading or
        // unavailable is also set.
        when {
            state.people.isNotEmpty() -> Column(Modifier.fillMaxWidth().tag(BlockedTags.LIST)) {
                state.people.forEach { person ->
                    val name = person.rowName(res)
                    // Every row has the same subtitle. The avatar uses the shown name as initials
                    // and the id as seed, and the Unblock tag joins a prefix with the id so each
                    // button can be told apart.
                    KitSettingsRow(
                        title = name,
                        subtitle = stringResource(R.string.you_blocked_row_subtitle_person),
                        leading = { KitAvatar(initials = name, mediaId = person.avatarMediaId, seed = person.id) },
                        trailing = {
                            KitTextButton(
                                label = stringResource(R.string.you_blocked_unblock),
                                onClick = { onUnblock(person.id) },
                                tag = BlockedTags.UNBLOCK_PREFIX + person.id,
                            )
                        },
                    )
                }
            }
            // The loading text shows only while the list is empty, and takes priority over the
            // unavailable state.
            state.loading -> Text(stringResource(R.string.you_blocked_loading), color = Kit.colors.inkFaint)
            // Reached when the list is empty and not loading; the plain empty state shows only
            // when the list is not unavailable.
            state.unavailable -> KitEmptyState(
                title = stringResource(R.string.you_blocked_unavailable_title),
                body = stringResource(R.string.you_blocked_unavailable_body),
                icon = KitIcons.cloudOff,
                tag = BlockedTags.UNAVAILABLE,
            )
            else -> KitEmptyState(
                title = stringResource(R.string.you_blocked_empty_title),
                body = stringResource(R.string.you_blocked_empty_body),
                icon = KitIcons.shield,
                tag = BlockedTags.EMPTY,
            )
        }
    }
}
