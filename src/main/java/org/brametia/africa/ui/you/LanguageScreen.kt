/*
 * Lists every language in AppLocale.SUPPORTED as a tappable row and reports the picked code
 * through onPick, leaving the switch itself to the caller. A small note follows the list. The
 * screen holds no state of its own: the tick follows currentTag, so it moves only after the caller
 * passes back a new tag.
 */
package org.brametia.africa.ui.you

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.brametia.africa.R
import org.brametia.africa.core.AppLocale
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSettingsRow
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.tag

/** The languages [AppLocale] offers, the one in effect ticked. */
@Composable
fun LanguageScreen(
    currentTag: String,
    onPick: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tight spacing keeps the list and the note below it close together under the app bar with its
    // back action.
    KitScreen(
        modifier = modifier,
        topBar = { KitAppBar(title = stringResource(R.string.you_language_title), onBack = onBack) },
        spacing = KitSpace.tight,
    ) {
        Column(Modifier.fillMaxWidth().tag(LanguageTags.LIST)) {
            // The tick needs an exact string match between language.code and currentTag. Each
            // row's tag is ROW_PREFIX followed by the code, so a row with code "sw" gets
            // ROW_PREFIX + "sw".
            AppLocale.SUPPORTED.forEach { language ->
                KitSettingsRow(
                    title = language.endonym,
                    trailing = if (language.code == currentTag) {
                        { Icon(KitIcons.check, contentDescription = null) }
                    } else null,
                    onClick = { onPick(language.code) },
                    tag = LanguageTags.ROW_PREFIX + language.code,
                )
            }
        }
        // The faint note always follows the list, whichever language is ticked.
        Text(
            stringResource(R.string.you_language_not_yet_legal),
            modifier = Modifier.tag(LanguageTags.NOT_YET),
            color = Kit.colors.inkFaint,
        )
    }
}
