/*
 * Renders a fixed warning banner above one button; the button just forwards clicks to
 * onSetScreenLock, leaving the screen-lock flow to the caller.
 */
package org.brametia.africa.ui.kit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.brametia.africa.R

/**
 * The lock-screen-required banner and its action, stacked. Test tags arrive
 * as parameters so callers keep their own test trees.
 */
@Composable
fun LockScreenRequiredBanner(
    onSetScreenLock: () -> Unit,
    bannerTag: String,
    actionTag: String,
    modifier: Modifier = Modifier,
) {
    // Spacing comes from KitSpace.gap and children start-align; the caller's modifier applies to
    // this column only.
    Column(
        verticalArrangement = Arrangement.spacedBy(KitSpace.gap),
        horizontalAlignment = Alignment.Start,
        modifier = modifier,
    ) {
        // Both texts are string resources, so they follow the app's locale.
        KitBanner(
            text = stringResource(R.string.money_balance_lock_required),
            icon = KitIcons.shield,
            tag = bannerTag,
        )
        KitButton(
            text = stringResource(R.string.money_balance_lock_action),
            onClick = onSetScreenLock,
            tag = actionTag,
        )
    }
}
