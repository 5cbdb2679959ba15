/*
 * Provides two labelled text-input composables that share one frame and one inner row layout. Each
 * overload remembers its own interaction source, collects its focus state and hands it to
 * FieldFrame. FieldFrame picks the border colour, draws the optional label above and supporting
 * text below, and passes a frame modifier and text style back to the caller's lambda. That lambda
 * places a BasicTextField, whose decoration box delegates to FieldRow to arrange icons, prefix,
 * placeholder and the inner field. The String overload exposes icons, a trailing slot and a visual
 * transformation; the TextFieldValue overload passes none of them.
 */
package org.brametia.africa.ui.kit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * A labelled text input on the card surface. The border uses the line colour at rest, the
 * primary colour while focused and the failure colour on error.
 */
@Composable
fun KitTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    supporting: String? = null,
    enabled: Boolean = true,
    error: Boolean = false,
    singleLine: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    prefix: String? = null,
    leadingIcon: ImageVector? = null,
    trailingIcon: ImageVector? = null,
    trailing: @Composable (() -> Unit)? = null,
    /** Optional tag applied to the input frame. */
    tag: String? = null,
) {
    // Remembered so the same source survives recomposition; the BasicTextField below emits its
    // focus interactions into it.
    val interaction = remember { MutableInteractionSource() }
    // True while the field holds focus, which selects the primary border colour unless error is
    // set.
    val focused by interaction.collectIsFocusedAsState()

    // The frame modifier goes only to the text field, so the label and supporting text sit outside
    // the bordered card.
    FieldFrame(modifier, label, supporting, focused, error, enabled, tag) { frame, style ->
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            enabled = enabled,
            singleLine = singleLine,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            visualTransformation = visualTransformation,
            textStyle = style,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            interactionSource = interaction,
            modifier = frame,
            decorationBox = { inner ->
                FieldRow(value.isEmpty(), placeholder, prefix, leadingIcon, trailingIcon, trailing, inner)
            },
        )
    }
}

/**
 * A text input driven by a [TextFieldValue], for callers that need to read and control the
 * composition and cursor themselves.
 */
@Composable
fun KitTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    supporting: String? = null,
    enabled: Boolean = true,
    error: Boolean = false,
    singleLine: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    prefix: String? = null,
    tag: String? = null,
) {
    // Same focus wiring as the String overload, kept separate per field instance.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()

    // Leading icon, trailing icon and trailing slot are passed as null, so FieldRow shows only the
    // prefix, placeholder and field; emptiness is read from value.text.
    FieldFrame(modifier, label, supporting, focused, error, enabled, tag) { frame, style ->
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            enabled = enabled,
            singleLine = singleLine,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            textStyle = style,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            interactionSource = interaction,
            modifier = frame,
            decorationBox = { inner ->
                FieldRow(value.text.isEmpty(), placeholder, prefix, null, null, null, inner)
            },
        )
    }
}

/**
 * Lays out the label, the caller-drawn input and the supporting text in one column, invoking
 * content once between them.
 */
@Composable
private fun FieldFrame(
    modifier: Modifier,
    label: String?,
    supporting: String?,
    focused: Boolean,
    error: Boolean,
    enabled: Boolean,
    tag: String?,
    content: @Composable (frame: Modifier, style: TextStyle) -> Unit,
) {
    // Error takes precedence over focus, so a focused field with error set keeps the failure
    // border; otherwise focus gives primary and rest gives the line colour.
    val borderColor = when {
        error -> Kit.colors.failed
        focused -> MaterialTheme.colorScheme.primary
        else -> Kit.colors.line
    }

    Column(modifier = modifier.fillMaxWidth()) {
        label?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.padding(bottom = KitSpace.gap),
            )
        }

        // Order matters: the card surface comes before the border so the border follows the card
        // shape, and padding comes after the border so it insets the text inside the outline
        // rather than around it. The tag is added only when one is given.
        val frame = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = KitSize.field)
            .kitCard()
            .border(BorderStroke(1.dp, borderColor), KitShape.card)
            .padding(horizontal = 16.dp, vertical = 14.dp)
            .let { if (tag != null) it.tag(tag) else it }

        // A disabled field keeps bodyLarge but switches its text colour to inkFaint; the label
        // colour does not change.
        val style = MaterialTheme.typography.bodyLarge.copy(
            color = if (enabled) MaterialTheme.colorScheme.onBackground else Kit.colors.inkFaint,
        )
        content(frame, style)

        // Supporting text turns to the failure colour when error is set, matching the border.
        supporting?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = if (error) Kit.colors.failed else Kit.colors.inkFaint,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
    }
}

/** Row: leading icon, optional prefix glyph, the field, placeholder behind it, trailing. */
@Composable
private fun FieldRow(
    empty: Boolean,
    placeholder: String?,
    prefix: String?,
    leadingIcon: ImageVector?,
    trailingIcon: ImageVector?,
    trailing: @Composable (() -> Unit)?,
    field: @Composable () -> Unit,
) {
    // spacedBy inserts gaps only between children that are present, so an omitted icon or prefix
    // leaves no blank space.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(KitSpace.row)) {
        leadingIcon?.let {
            // Decorative only, with no content description; the leading icon is 20 dp against 22
            // dp for the trailing one.
            Icon(it, contentDescription = null, tint = Kit.colors.inkFaint, modifier = Modifier.size(20.dp))
        }
        prefix?.let {
            Text(it, style = MaterialTheme.typography.bodyLarge, color = Kit.colors.inkFaint)
        }
        // weight(1f) gives the field all remaining width; the placeholder is emitted first, so the
        // inner field is stacked on top of it.
        Box(modifier = Modifier.weight(1f)) {
            // Shown whenever the text is empty, whether or not the field is focused.
            if (empty && placeholder != null) {
                Text(placeholder, style = MaterialTheme.typography.bodyLarge, color = Kit.colors.inkFaint)
            }
            field()
        }
        // A trailing composable takes the place of trailingIcon; if both are supplied, the icon is
        // not drawn.
        if (trailing != null) {
            trailing()
        } else {
            trailingIcon?.let {
                Icon(it, contentDescription = null, tint = Kit.colors.inkFaint, modifier = Modifier.size(22.dp))
            }
        }
    }
}
