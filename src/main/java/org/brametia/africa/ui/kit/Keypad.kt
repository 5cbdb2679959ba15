package org.brametia.africa.ui.kit

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.brametia.africa.R

/** Keypad key labels in layout order. */
private val KEYS = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", BACKSPACE)

/** Sentinel mapped to a deletion gesture by [applyKey]. */
const val BACKSPACE = "\u232B"

/** Test tag applied to the keypad grid. */
const val KEYPAD_TAG = "keypad"

/**
 * A 3-column grid of keys (`1-2-3 / 4-5-6 / 7-8-9 / .-0-⌫`).
 *
 * @param onKey receives the raw key ("0".."9", ".") or [BACKSPACE].
 * @param modifier applied to the whole grid.
 */
@Composable
fun KitKeypad(
    onKey: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth().tag(KEYPAD_TAG),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Twelve keys give four rows of three. Each key takes an equal weight share of its row, so
        // a shorter last row would get wider keys.
        KEYS.chunked(3).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(0.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { key ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(KitSize.touch)
                            .clip(KitShape.tile)
                            .clickable { onKey(key) }
                            .tag(keyTag(key)),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (key == BACKSPACE) {
                            Icon(
                                imageVector = KitIcons.backspace,
                                contentDescription = stringResource(R.string.kit_keypad_delete),
                                modifier = Modifier.size(24.dp),
                                tint = MaterialTheme.colorScheme.onBackground,
                            )
                        } else {
                            Text(
                                text = key,
                                color = MaterialTheme.colorScheme.onBackground,
                                fontSize = 22.sp,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The point and backspace keys get word tags, and digits keep their own character, such as
 * "key-7".
 */
fun keyTag(key: String): String = when (key) {
    BACKSPACE -> "key-back"
    "." -> "key-dot"
    else -> "key-$key"
}

/**
 * Applies one [key] press to a money string: digits append (a leading `0` is
 * replaced, never left-accumulated), a single `.` is allowed but capped at
 * [decimals] digits after it, and [BACKSPACE] drops the last character.
 *
 * @param current the present money string.
 * @param key a key label from [KEYS].
 * @param decimals the maximum digits after the point (2 by default).
 * @return the next money string.
 */
fun applyKey(current: String, key: String, decimals: Int = 2): String = when (key) {
    // Pressing this on an empty string returns it unchanged.
    BACKSPACE -> current.dropLast(1)
    "." -> {
        // A second point is ignored. An empty string becomes "0." so the result never starts with
        // a bare point.
        if (current.contains(".")) current
        else if (current.isEmpty()) "0."
        else "$current."
    }
    else -> {
        val dotIndex = current.indexOf(".")
        // Once a point is present, a digit is dropped when it already has decimals digits after
        // it: with decimals 2, "12.34" plus "5" stays "12.34". With decimals 0, nothing can follow
        // the point.
        if (dotIndex >= 0 && current.substring(dotIndex + 1).length >= decimals) {
            current
        } else if (current == "0") {
            key
        } else {
            current + key
        }
    }
}
