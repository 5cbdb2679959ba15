/*
 * Three themed Compose button composables share one layout kit: a full-width labelled button with
 * a spinner state, a fixed-height pill, and a borderless text action. Each picks its container and
 * content colours from the Material theme or Kit.colors by a flag or kind. Disabled colours are
 * the same in all three. Each applies the optional tag to its modifier only when the tag is
 * non-null.
 */
package org.brametia.africa.ui.kit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Full-width primary, secondary, and destructive buttons. */
@Composable
fun KitButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: KitButtonKind = KitButtonKind.Primary,
    enabled: Boolean = true,
    busy: Boolean = false,
    icon: ImageVector? = null,
    fillWidth: Boolean = true,
    tag: String? = null,
) {
    // Destructive takes its fill from Kit.colors.failed rather than the Material scheme, so it
    // follows the kit palette, not the theme's error colour.
    val container = when (kind) {
        KitButtonKind.Primary -> MaterialTheme.colorScheme.primary
        KitButtonKind.Secondary -> MaterialTheme.colorScheme.surface
        KitButtonKind.Destructive -> Kit.colors.failed
    }
    // Destructive shares Primary's onPrimary ink, so both filled kinds read alike against a strong
    // fill, while Secondary sits on surface and uses onBackground.
    val ink = when (kind) {
        KitButtonKind.Primary, KitButtonKind.Destructive -> MaterialTheme.colorScheme.onPrimary
        KitButtonKind.Secondary -> MaterialTheme.colorScheme.onBackground
    }
    // The caller's modifier comes first, so its padding or weight wraps the width and height rules
    // added here. The minimum height can still grow when a label wraps to a second line.
    val tall = modifier
        .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
        .defaultMinSize(minHeight = KitSize.button)
        .let { if (tag != null) it.tag(tag) else it }
    // Busy forces the button disabled, so a second tap cannot fire onClick while work is pending.
    // The disabled colours then apply, even though the spinner itself is drawn in the enabled ink.
    Button(
        onClick = onClick,
        enabled = enabled && !busy,
        shape = KitShape.card,
        colors = ButtonDefaults.buttonColors(
            containerColor = container,
            contentColor = ink,
            disabledContainerColor = MaterialTheme.colorScheme.surface,
            disabledContentColor = Kit.colors.inkDisabled,
        ),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
        modifier = tall,
    ) {
        // The spinner replaces the icon and label entirely. The button keeps its minimum height
        // but may narrow when fillWidth is false.
        if (busy) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = ink,
                strokeWidth = 2.dp,
            )
        } else {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(KitSpace.gap)) {
                if (icon != null) {
                    // The icon has a null contentDescription, so the label Text carries the whole
                    // accessible name.
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                    )
                }
                // The label allows two lines because the button can be full width, with centred
                // text for narrow or localised strings.
                Text(
                    text = text.uppercase(),
                    style = MaterialTheme.typography.labelLarge.copy(
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 0.9.sp,
                    ),
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    // Screen readers get the label as written, not upper-cased.
                    modifier = Modifier.semantics { this.text = AnnotatedString(text) },
                )
            }
        }
    }
}

/** Compact capsule pill action. */
@Composable
fun KitRowButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accent: Boolean = false,
    enabled: Boolean = true,
    tag: String? = null,
) {
    // A single accent flag chooses between the filled primary look and a surface look; there is no
    // destructive variant.
    val container = if (accent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    val ink = if (accent) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onBackground
    // The height is fixed, not a minimum, and vertical padding is zero, so the 12sp single-line
    // label has to fit within KitSize.buttonCompact.
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = KitShape.capsule,
        colors = ButtonDefaults.buttonColors(
            containerColor = container,
            contentColor = ink,
            disabledContainerColor = MaterialTheme.colorScheme.surface,
            disabledContentColor = Kit.colors.inkDisabled,
        ),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
        modifier = modifier
            .height(KitSize.buttonCompact)
            .let { if (tag != null) it.tag(tag) else it },
    ) {
        // Inside the semantics block, `text` resolves to the semantics property because the
        // parameter is named label. KitButton needs `this.text` since its parameter is named text.
        Text(
            text = label.uppercase(),
            style = MaterialTheme.typography.labelLarge.copy(
                fontSize = 12.sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 0.6.sp,
            ),
            maxLines = 1,
            // Screen readers get the label as written, not upper-cased.
            modifier = Modifier.semantics { text = AnnotatedString(label) },
        )
    }
}

/** Plain text action; `destructive = true` paints it in the failed colour with no fill. */
@Composable
fun KitTextButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    destructive: Boolean = false,
    tag: String? = null,
) {
    // Horizontal padding is zero so the label lines up with neighbouring content edges; vertical
    // padding keeps some touch height.
    TextButton(
        onClick = onClick,
        enabled = enabled,
        colors = ButtonDefaults.textButtonColors(
            contentColor = if (destructive) Kit.colors.failed else Kit.colors.accentInk,
            disabledContentColor = Kit.colors.inkDisabled,
        ),
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
        modifier = if (tag != null) modifier.tag(tag) else modifier,
    ) {
        // With Color.Unspecified, the colour comes from the style or, failing that, from the
        // content colour TextButton provides. The destructive and disabled colours set above
        // therefore reach the label.
        Text(text = label, color = Color.Unspecified, style = MaterialTheme.typography.titleMedium)
    }
}
