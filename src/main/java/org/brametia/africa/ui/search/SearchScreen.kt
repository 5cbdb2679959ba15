/*
 * Shows message search from a view model's state: the screen collects the state and the map of
 * local titles, sends each query edit back to the view model, and draws one of three bodies.
 * Results come first, then the no-match state once a search has been answered, then the
 * not-yet-asked prompt. The unreachable warning is decided on its own, above that choice.
 */
package org.brametia.africa.ui.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.brametia.africa.R
import org.brametia.africa.data.remote.SearchHitResponse
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSettingsRow
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTextField
import org.brametia.africa.ui.kit.tag

/** Message search: the query field, then the hits, or the not-asked, no-match or unreachable state. */
@Composable
fun SearchScreen(
    viewModel: SearchViewModel,
    onBack: () -> Unit,
    onOpen: (SearchHitResponse) -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and picks
    // up again on return.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Collected so the local titles stay live for titleFor.
    val titles by viewModel.localTitles.collectAsStateWithLifecycle()
    KitScreen(
        modifier = modifier,
        topBar = { KitAppBar(title = stringResource(R.string.search_title), onBack = onBack) },
        spacing = KitSpace.tight,
    ) {
        // The field always shows state.query, so what appears is whatever the view model stores
        // after onQuery.
        KitTextField(
            value = state.query,
            onValueChange = viewModel::onQuery,
            label = stringResource(R.string.search_query_label),
            leadingIcon = KitIcons.search,
            tag = SearchTags.QUERY,
        )
        // Independent of the when below, so the warning can appear above results or a no-match
        // state.
        if (state.unreachable) {
            Text(
                stringResource(R.string.search_unreachable),
                modifier = Modifier.tag(SearchTags.UNREACHABLE),
                color = Kit.colors.warning,
            )
        }
        when {
            // Results take priority: a non-empty list is shown even if answered or unreachable is
            // also set.
            state.results.isNotEmpty() -> Column(Modifier.fillMaxWidth().tag(SearchTags.RESULTS)) {
                // The size is passed both as the plural quantity and as the format argument, so 1
                // and 3 hits pick different plural forms.
                Text(
                    pluralStringResource(R.plurals.search_result_count, state.results.size, state.results.size),
                    color = Kit.colors.inkFaint,
                )
                // Each title tries the live local map by conversation id, then titleFor, then the
                // fallback string, in that order.
                state.results.forEach { hit ->
                    KitSettingsRow(
                        title = titles[hit.conversationId] ?: viewModel.titleFor(hit)
                            ?: stringResource(R.string.search_conversation_fallback),
                        subtitle = hit.body,
                        onClick = { onOpen(hit) },
                        tag = SearchTags.hit(hit.messageId),
                    )
                }
            }
            // Reached only with empty results, so an answered search with no hits shows the
            // no-match state.
            state.answered -> KitEmptyState(
                title = stringResource(R.string.search_none_title),
                body = stringResource(R.string.search_none_body),
                icon = KitIcons.search,
                tag = SearchTags.NONE,
            )
            // Neither results nor an answer: the prompt is shown only when reachable, so an
            // unreachable search with no hits shows the warning alone.
            !state.unreachable -> KitEmptyState(
                title = stringResource(R.string.search_empty_title),
                body = stringResource(R.string.search_empty_body),
                icon = KitIcons.search,
                tag = SearchTags.EMPTY,
            )
        }
    }
}
