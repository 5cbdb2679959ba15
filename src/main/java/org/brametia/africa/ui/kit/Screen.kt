package org.brametia.africa.ui.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** String resource of the offline banner shown by [KitScreen]. */
internal val OFFLINE_BANNER_TEXT =  org.brametia.africa.R.string.kit_screen_offline_banner

/** Test tag on the offline banner. */
const val OFFLINE_BANNER_TAG   = "offline-banner"

/**
 * Whether the device is online, provided once near the root via [ProvideOnline]
 * and read by [KitScreen] for its offline banner. Defaults to `true`, so an
 * un-provided preview or test behaves as online and shows no offline banner.
 */
val LocalOnline = compositionLocalOf { true }

/**
 * Provide [online] as the device online state for [content], read through
 * [LocalOnline].
 */
@Composable
fun ProvideOnline(online: Boolean, content: @Composable () -> Unit) =
    CompositionLocalProvider(LocalOnline provides online, content)

/**
 * The standard screen: a [Scaffold] painted with the theme background, hosting
 * the optional top bar, bottom strip, snackbar host and floating action button,
 * with the body laid out as a [Column].
 *
 * Parameters:
 *  - [topBar] — optional top bar, placed in the Scaffold's `topBar`.
 *  - [footer] — optional bottom strip, full width on the theme background and
 *    padded by the navigation-bar insets (minus the IME insets).
 *  - [fab] — optional floating action button.
 *  - [snackbars] — optional [SnackbarHostState]; absent means no snackbar host.
 *  - [scrollable] — when `true` the body column scrolls vertically; pass `false`
 *    for content that scrolls on its own (e.g. a lazy list).
 *  - [gutter] — apply [KitSpace.gutter] as horizontal padding to the body. When
 *    `false`, the offline banner carries that padding itself.
 *  - [spacing] — vertical spacing between body blocks.
 *  - [contentPadding] — padding around the body.
 *  - [offlineBanner] — show the offline banner above the body while
 *    [LocalOnline] is `false`.
 */
@Composable
fun KitScreen(
    modifier: Modifier = Modifier,
    topBar: @Composable (() -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    fab: (@Composable () -> Unit)? = null,
    snackbars: SnackbarHostState? = null,
    scrollable: Boolean = true,
    gutter: Boolean = true,
    spacing: Dp = KitSpace.block,
    contentPadding: PaddingValues = PaddingValues(top = 8.dp, bottom = 24.dp),
    offlineBanner: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The online state is read here, outside the Scaffold. A new value provided through
    // ProvideOnline recomposes this screen, so the banner appears or disappears without any call
    // from the caller.
    val online = LocalOnline.current
    // The Scaffold padding p covers the top bar and the bottom strip, so the body sits between
    // them. The strip's navigation-bar inset excludes the IME inset, which drops the bottom
    // padding for bars the keyboard already covers.
    Scaffold(
        modifier        = modifier.fillMaxSize(),
        topBar          = { topBar?.invoke() },
        bottomBar       = {
            footer?.let { f ->
                Box(
                    Modifier.fillMaxWidth()
                        .background(MaterialTheme.colorScheme.background)
                        .windowInsetsPadding(
                            WindowInsets.navigationBars.exclude(WindowInsets.ime),
                        ),
                    contentAlignment = Alignment.TopStart,
                ) { f() }
            }
        },
        snackbarHost    = { snackbars?.let { SnackbarHost(it) } },
        floatingActionButton = { fab?.invoke() },
        containerColor  = MaterialTheme.colorScheme.background,
    ) { p ->
        Box(Modifier.padding(p).fillMaxSize()) {
            // Modifier order matters. fillMaxSize comes before verticalScroll, so the scroll
            // viewport takes the whole Scaffold body. The gutter and contentPadding come after
            // it, so they sit inside the scrolled content and move with it rather than staying
            // fixed at the edges.
            Column(
                modifier = Modifier.fillMaxSize()
                    .let { if (scrollable) it.verticalScroll(rememberScrollState()) else it }
                    .let { if (gutter) it.padding(horizontal = KitSpace.gutter) else it }
                    .padding(contentPadding),
                verticalArrangement = Arrangement.spacedBy(spacing),
            ) {
                // Without the body gutter the banner takes the gutter inset itself.
                if (!online && offlineBanner) KitBanner(
                    stringResource(OFFLINE_BANNER_TEXT),
                    modifier = if (!gutter) Modifier.padding(horizontal = KitSpace.gutter) else Modifier,
                    tag = OFFLINE_BANNER_TAG,
                )
                // The banner is the first child of the same column. Arrangement.spacedBy therefore
                // puts one gap between it and the first content block, and with scroll on, the
                // banner scrolls away with the body.
                content()
            }
        }
    }
}
