package org.brametia.africa.ui.kit

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.brametia.africa.R

/**
 * The top bar of a pushed screen: a back arrow, then either a [title] or [who] (a name with an
 * optional subtitle, clickable) after an optional [avatar], and an optional [trailing] action
 * whose menu is anchored to it.
 */
@Composable
fun KitAppBar(
    title: String? = null,
    onBack: (() -> Unit)? = null,
    who: KitWho? = null,
    avatar: (@Composable () -> Unit)? = null,
    trailing: KitAction? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(KitSize.appBar)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(KitSpace.gap),
    ) {
        if (onBack != null) {
            KitIconButton(KitIcons.arrowLeft, stringResource(R.string.kit_app_bar_back), onBack, tag = KitTags.BACK)
        }
        Row(
            modifier = Modifier
                .weight(1f)
                .let { m -> who?.onClick?.let { m.clickable(onClick = it) } ?: m }
                .let { m -> who?.tag?.let { m.tag(it) } ?: m },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(KitSpace.row),
        ) {
            avatar?.invoke()
            Column {
                val name = who?.name ?: title
                if (name != null) {
                    Text(
                        name,
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onBackground,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                who?.subtitle?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = Kit.colors.inkFaint, maxLines = 1)
                }
            }
        }
        if (trailing != null) KitActionButton(trailing)
    }
}

/** The title bar of a tab root: a large title and an optional [action] at the end. */
@Composable
fun KitTitleBar(title: String, action: KitAction? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(KitSize.appBar)
            .padding(start = KitSpace.gutter, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onBackground,
        )
        if (action != null) KitActionButton(action)
    }
}

/** An action's icon button, with its menu (if any) anchored in the same box. */
@Composable
private fun KitActionButton(action: KitAction) {
    Box {
        KitIconButton(action.icon, action.label, action.onClick, tag = action.tag)
        action.menu?.invoke()
    }
}
