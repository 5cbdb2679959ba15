/*
 * Compose building blocks for screen layout: a full-width card container, a section headline row
 * with an optional text action, a centred hero headline, and a figure that shows a value over its
 * caption. Each one takes the caller's Modifier and adds its own sizing and styling on top, with
 * colours from the Material theme and Kit.colors and spacing from KitSpace. An optional parameter
 * left null drops its element or modifier entirely.
 */
package org.brametia.africa.ui.kit

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Containers and structural blocks. */

/** Full-width card, optionally clickable and tagged. */
@Composable
fun KitCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    padding: Dp = 16.dp,
    gap: Dp = KitSpace.tight,
    tag: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first, then full width and card styling, so the click and tag
    // added next cover the whole styled card.
    val base = modifier.fillMaxWidth().kitCard()
    // The card gets click handling only when a handler is passed.
    val tappable = if (onClick != null) base.clickable(onClick = onClick) else base
    val tagged = if (tag != null) tappable.tag(tag) else tappable
    // Inner padding is applied after clickable, so taps on the padded margin still reach onClick.
    Column(
        modifier = tagged.padding(padding),
        verticalArrangement = Arrangement.spacedBy(gap),
        content = content,
    )
}

/** Section heading with an optional trailing action. */
@Composable
fun KitHeadline(
    text: String,
    modifier: Modifier = Modifier,
    action: String? = null,
    onAction: (() -> Unit)? = null,
    actionTag: String? = null,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(KitSpace.row),
    ) {
        // Weight 1f gives the title all leftover width, which pushes the action to the trailing
        // edge and wraps a long title instead of squeezing the button.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onBackground,
        )
        // The action appears only when both the label and the handler are given; otherwise
        // actionTag is ignored.
        if (action != null && onAction != null) {
            KitTextButton(action, onAction, tag = actionTag)
        }
    }
}

/** Centred display headline with an optional body line below it. */
@Composable
fun KitHero(
    text: String,
    modifier: Modifier = Modifier,
    body: String? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(KitSpace.row),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.displayMedium,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onBackground,
        )
        // With no body, only the headline renders, and spacedBy adds no trailing gap.
        if (body != null) {
            Text(
                text = body,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
                color = Kit.colors.inkFaint,
            )
        }
    }
}

/**
 * A single labelled figure: the value first, its caption below.
 */
@Composable
fun KitFigure(
    value: String,
    caption: String,
    modifier: Modifier = Modifier,
    accent: Boolean = false,
    align: Alignment.Horizontal = Alignment.Start,
    valueTag: String? = null,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = align) {
        // Only the value text is tagged, not the column or the caption, and accent switches its
        // colour to the theme primary.
        Text(
            text = value,
            modifier = if (valueTag != null) Modifier.tag(valueTag) else Modifier,
            style = MaterialTheme.typography.headlineLarge,
            color = if (accent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
        )
        // The 2.dp top padding is the only gap between value and caption, because the column uses
        // Arrangement.Top.
        Text(
            text = caption,
            modifier = Modifier.padding(top = 2.dp),
            style = MaterialTheme.typography.bodySmall,
            color = Kit.colors.inkFaint,
        )
    }
}
