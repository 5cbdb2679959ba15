package org.brametia.africa.ui.kit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One line of a definition list. A secondary-ink label pushed to the far edge of the row
 * (SpaceBetween) against the semi-bold value; both 14sp. Padding is 6dp vertically so stacked
 * lines breathe. [valueColor] tints the value; null keeps `onBackground`.
 */
@Composable
fun KitQLine(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    valueColor: Color? = null,
    tag: String? = null,
) {
    // The caller's modifier is applied before the 6dp padding, so any padding the caller passes
    // adds to it rather than replacing it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .let { if (tag != null) it.tag(tag) else it },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With SpaceBetween and exactly two children, the label sits at the start edge and the
        // value at the end edge.
        Text(text = label, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(
            text = value,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            color = valueColor ?: MaterialTheme.colorScheme.onBackground,
        )
    }
}
