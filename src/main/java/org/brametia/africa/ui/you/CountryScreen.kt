/*
 * Renders a filterable country picker with two sections: served markets first, then every other
 * country. The only local state is the filter text. On each recomposition it is normalized into a
 * query, and both lists are recomputed from `markets` and the locale-built country list. The lists
 * feed a LazyColumn whose rows come from CountryRow, and the row whose code matches `selected`,
 * ignoring case, gets a tick. Picking a row and going back are only reported through the
 * callbacks; the screen never stores the choice.
 */
package org.brametia.africa.ui.you

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import java.util.Locale
import org.brametia.africa.R
import org.brametia.africa.data.remote.CountryResponse
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSectionHead
import org.brametia.africa.ui.kit.KitSettingsRow
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTextField
import org.brametia.africa.ui.kit.tag

/**
 * The market picker. A full sub-screen with its own app bar.
 *
 * `markets` are the served markets and are listed first; every other country
 * from [allCountries] follows in a second section. A filter field narrows both.
 */
@Composable
fun CountryScreen(
    markets: List<CountryResponse>,
    selected: String?,
    locale: Locale,
    onSelect: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Kept with plain remember, so the text survives recomposition but starts empty again when the
    // screen re-enters composition.
    var filter by remember { mutableStateOf("") }
    // Built once per locale.
    val all = remember(locale) { allCountries(locale) }
    // Trimmed and lowercased with the same locale as the names, so matching ignores case; for
    // example "  Ken " becomes "ken", which is found in "kenya". Blank input yields an empty
    // query.
    val query = filter.trim().lowercase(locale)
    // A served market matches on its own name or on the localized country name.
    val served = markets.filter {
        // An empty query short-circuits, so every served market is kept.
        query.isEmpty() ||
            it.name.lowercase(locale).contains(query) ||
            countryName(it.code, locale).lowercase(locale).contains(query)
    }
    // Other countries: not served, matched on their name only.
    val others = all.filter { country ->
        markets.none { it.code.equals(country.code, ignoreCase = true) } &&
            (query.isEmpty() || country.name.lowercase(locale).contains(query))
    }

    // The LazyColumn below scrolls on its own. The gutter is off here and added back per child
    // through horizontal gutter padding.
    KitScreen(
        modifier = modifier,
        topBar = {
            KitAppBar(
                title = stringResource(R.string.you_country_title),
                onBack = onBack,
            )
        },
        scrollable = false,
        gutter = false,
        spacing = KitSpace.tight,
    ) {
        KitTextField(
            value = filter,
            onValueChange = { filter = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = KitSpace.gutter),
            placeholder = stringResource(R.string.you_country_filter_placeholder),
            tag = "country-filter",
        )

        // Shown only when neither section has a match. The LazyColumn is still composed, just with
        // no items.
        if (served.isEmpty() && others.isEmpty()) {
            Text(
                stringResource(R.string.you_country_filter_none),
                color = Kit.colors.inkFaint,
                fontSize = 14.sp,
                modifier = Modifier
                    .padding(horizontal = KitSpace.gutter)
                    .tag("country-none"),
            )
        }
        LazyColumn(modifier = Modifier.fillMaxWidth().tag("country-list")) {
            // A heading is emitted only for a section that has rows.
            if (served.isNotEmpty()) {
                item { SectionHeading(stringResource(R.string.you_country_section_served)) }
                // The "served-" prefix keeps these keys apart from the bare codes used as keys in
                // the second section. Keys must be unique across the whole LazyColumn.
                items(served, key = { "served-${it.code}" }) { market ->
                    CountryRow(
                        name = market.name,
                        subtitle = "${market.currency} · ${market.symbol}",
                        ticked = selected.equals(market.code, ignoreCase = true),
                        tag = CountryTags.SERVED_PREFIX + market.code,
                        onClick = { onSelect(market.code) },
                    )
                }
            }
            if (others.isNotEmpty()) {
                item { SectionHeading(stringResource(R.string.you_country_section_other)) }
                // Bare codes serve as keys, so codes in allCountries must be unique. A null
                // `selected` never equals a code, so with no selection no row is ticked.
                items(others, key = { it.code }) { country ->
                    CountryRow(
                        name = country.name,
                        subtitle = stringResource(R.string.you_country_coming_soon),
                        ticked = selected.equals(country.code, ignoreCase = true),
                        tag = CountryTags.ROW_PREFIX + country.code,
                        onClick = { onSelect(country.code) },
                    )
                }
            }
        }
    }
}

/**
 * A country row, with a tick when it is the selected one.
 */
@Composable
private fun CountryRow(
    name: String,
    subtitle: String?,
    ticked: Boolean,
    tag: String,
    onClick: () -> Unit,
) {
    // Trailing content is a composable only for the ticked row; every other row passes null.
    KitSettingsRow(
        title = name,
        subtitle = subtitle,
        onClick = onClick,
        tag = tag,
        trailing = if (ticked) {
            {
                Text(
                    "✓",
                    color = Kit.colors.accentInk,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        } else null,
    )
}

/**
 * Both sections route their headings through this one wrapper.
 */
@Composable
private fun SectionHeading(text: String) = KitSectionHead(text)
