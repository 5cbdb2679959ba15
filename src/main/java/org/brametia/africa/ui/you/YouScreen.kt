/*
 * Renders the profile and settings screen from a YouUiState snapshot and sends every user action
 * out through the caller's callbacks, without changing the state itself. Its only local state is
 * four remembered values: three flags, each showing one dialog, and the draft of the display name.
 * The name dialog edits that draft, which is seeded from the current name each time the dialog
 * opens and handed to onDisplayName only on save. The avatar falls back to phone digits from
 * initialsFor, and the two toggle helpers bind switches to the same callbacks their rows use.
 */
package org.brametia.africa.ui.you

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.brametia.africa.R
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAvatar
import org.brametia.africa.ui.kit.KitAvatarSize
import org.brametia.africa.ui.kit.KitBanner
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSectionHead
import org.brametia.africa.ui.kit.KitSettingsRow
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTextField
import org.brametia.africa.ui.kit.KitTitleBar
import org.brametia.africa.ui.kit.KitToggle
import org.brametia.africa.ui.kit.enableTestTagsAsResourceIds
import org.brametia.africa.ui.kit.tag

/**
 * Upper bound, in characters, on the name draft; longer typed or pasted text is cut to this length
 * as it comes in.
 */
private const val NAME_MAX = 200

/**
 * The You surface: a profile header (avatar, phone, avatar upload status),
 * the display name, data saver and privacy toggles, settings sub-screens,
 * an optional vouch section, sign out and the app version.
 */
@Composable
public fun YouScreen(
    state: YouUiState,
    versionName: String,
    onDisplayName: (String) -> Unit,
    onDataSaver: (Boolean) -> Unit,
    onDiscoverable: (Boolean) -> Unit,
    onCountry: () -> Unit,
    onLanguage: () -> Unit,
    onSecurity: () -> Unit,
    onRecovery: () -> Unit,
    onBlocked: () -> Unit,
    onReport: () -> Unit,
    onTerms: () -> Unit,
    onVouch: () -> Unit,
    onHandover: () -> Unit,
    onSignOut: () -> Unit,
    modifier: Modifier = Modifier,
    onPickAvatar: (() -> Unit)? = null,
    onRemoveAvatar: () -> Unit = {},
) {
    // These values are held with remember, so they live only while this composable stays in
    // composition and start over (closed, empty draft) when it re-enters.
    var confirmingSignOut by remember { mutableStateOf(false) }
    var editingName by remember { mutableStateOf(false) }
    // Only meaningful while editingName is true; the name row resets it from state.displayName
    // before opening the dialog, so stale text from a cancelled edit never reappears.
    var nameDraft by remember { mutableStateOf("") }
    var avatarSheet by remember { mutableStateOf(false) }
    // The dialogs are composed after this call, outside the screen content, so they show over the
    // whole screen, not inside its list.
    KitScreen(
        modifier = modifier,
        topBar = { KitTitleBar(stringResource(R.string.you_title)) },
        spacing = KitSpace.tight,
        contentPadding = PaddingValues(top = 4.dp, bottom = 24.dp),
    ) {
        // Handover prompt, shown only when this account is targeted by a
        // handover; tapping it opens the handover flow.
        if (state.targetedByHandover) {
            // The clickable modifier is added after the horizontal padding, so the padded gutter
            // around the banner is not part of the tap target.
            KitBanner(
                text = stringResource(R.string.you_handover_banner),
                icon = KitIcons.shield,
                modifier = Modifier
                    .padding(horizontal = KitSpace.gutter)
                    .clickable(onClick = onHandover),
                tag = "you-handover-alert",
            )
        }

        // Profile header: avatar + phone.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = KitSpace.gutter, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(KitSpace.row),
        ) {
            // Tapping the avatar picks a photo, or opens the change/remove
            // dialog when one is already set. A null [onPickAvatar] keeps
            // the avatar inert.
            KitAvatar(
                initials = state.displayName ?: initialsFor(state.phone),
                size = KitAvatarSize.Big,
                seed = state.me?.id,
                mediaId = state.avatarMediaId,
                modifier = Modifier
                    .tag("you-avatar")
                    .then(
                        if (onPickAvatar != null) {
                            // The click checks state.avatarMediaId on each tap rather than once,
                            // so it follows the latest state: no photo goes straight to the
                            // picker, an existing photo opens the change or remove dialog.
                            Modifier.clickable {
                                if (state.avatarMediaId == null) onPickAvatar() else avatarSheet = true
                            }
                        } else {
                            // The plain Modifier leaves the chain unchanged, so with no picker the
                            // avatar has no click handling at all.
                            Modifier
                        },
                    ),
            )
            // Phone/identity block.
            Column {
                // The label above the number. The number line below is tagged "you-phone" for
                // tests.
                Text(
                    stringResource(R.string.you_your_number_label),
                    color = Kit.colors.inkFaint,
                    fontSize = 12.sp,
                )
                // A blank phone shows a not-signed-in note instead of an
                // empty line.
                Text(
                    state.phone.ifBlank { stringResource(R.string.you_not_signed_in) },
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.tag("you-phone"),
                )
                // Avatar upload status: saving or failed.
                val avatarNotice = when {
                    // Saving is checked first, so if both flags are set at once the saving text
                    // wins and is drawn in the faint colour, not as a failure.
                    state.savingAvatar -> stringResource(R.string.you_avatar_saving)
                    state.avatarFailed -> stringResource(R.string.you_avatar_failed)
                    else -> null
                }
                if (avatarNotice != null) {
                    // Repeats the precedence of the when above: the warning colour and the
                    // "you-avatar-failed" tag only appear when the failure text is the one
                    // actually shown.
                    val failed = state.avatarFailed && !state.savingAvatar
                    Text(
                        avatarNotice,
                        color = if (failed) Kit.colors.warning else Kit.colors.inkFaint,
                        fontSize = 13.sp,
                        modifier = if (failed) Modifier.tag("you-avatar-failed") else Modifier,
                    )
                }
            }
        }

        // Your name: tapping opens the edit dialog. The subtitle is the
        // current name, or a prompt to set one when none is set yet.
        KitSettingsRow(
            title = stringResource(R.string.you_name_title),
            subtitle = state.displayName
                ?.let { stringResource(R.string.you_name_row_subtitle_named, it) }
                ?: stringResource(R.string.you_name_row_subtitle),
            onClick = {
                nameDraft = state.displayName.orEmpty()
                editingName = true
            },
            tag = "you-name",
        )

        // Each section head only groups the rows after it; the rows themselves carry the
        // behaviour.
        KitSectionHead(title = stringResource(R.string.you_section_using_less_data))
        // Data saver toggle.
        KitSettingsRow(
            title = stringResource(R.string.you_data_saver_title),
            subtitle = stringResource(R.string.you_data_saver_subtitle),
            trailing = { dataSaverSwitch(state, onDataSaver) },
            onClick = { onDataSaver(!state.dataSaver) },
        )

        // Tapping the row and flipping the switch both reach onDiscoverable. The row sends the
        // negation of the current state value, so both paths agree while the state is current.
        KitSectionHead(title = stringResource(R.string.you_section_privacy))
        // Discoverable toggle.
        KitSettingsRow(
            title = stringResource(R.string.you_discoverable_title),
            subtitle = stringResource(R.string.you_discoverable_subtitle),
            trailing = { discoverableSwitch(state, onDiscoverable) },
            onClick = { onDiscoverable(!state.discoverable) },
        )

        // The country row gets a trailing flag only when state.countryCode is non-null. With no
        // code the trailing slot is null, not an empty composable.
        KitSectionHead(title = stringResource(R.string.you_section_settings))
        // Country → sub-screen.
        KitSettingsRow(
            title = stringResource(R.string.you_country_title),
            subtitle = state.countryLabel
                ?.let { stringResource(R.string.you_country_row_subtitle_selected, it) }
                ?: stringResource(R.string.you_country_row_subtitle),
            trailing = state.countryCode?.let { { countryFlag(it) } },
            onClick = onCountry,
            tag = "you-country",
        )
        // Language → sub-screen.
        KitSettingsRow(
            title = stringResource(R.string.you_language_title),
            subtitle = state.languageLabel,
            onClick = onLanguage,
            tag = "you-language",
        )
        // Security → sub-screen.
        KitSettingsRow(
            title = stringResource(R.string.you_security_title),
            subtitle = stringResource(R.string.you_security_row_subtitle),
            onClick = onSecurity,
            tag = "you-security",
        )
        // Recovery → sub-screen.
        KitSettingsRow(
            title = stringResource(R.string.you_recovery_title),
            subtitle = stringResource(R.string.you_recovery_row_subtitle),
            onClick = onRecovery,
            tag = "you-recovery",
        )
        // Blocked users → sub-screen.
        KitSettingsRow(
            title = stringResource(R.string.you_blocked_title),
            subtitle = stringResource(R.string.you_blocked_row_subtitle),
            onClick = onBlocked,
            tag = "you-blocked",
        )
        // Report → sub-screen.
        KitSettingsRow(
            title = stringResource(R.string.you_report_title),
            subtitle = stringResource(R.string.you_report_row_subtitle),
            onClick = onReport,
            tag = "you-report",
        )
        // Terms & conditions → sub-screen.
        KitSettingsRow(
            title = stringResource(R.string.you_terms_title),
            subtitle = stringResource(R.string.you_terms_row_subtitle),
            onClick = onTerms,
            tag = "you-terms",
        )

        // Vouch for people, shown only when there is someone to vouch for;
        // the subtitle carries the count.
        if (state.attestable > 0) {
            KitSectionHead(title = stringResource(R.string.you_section_someone_needs_you))
            // The count is passed twice: once to pick the plural form, once as the format
            // argument. With attestable = 3 the "other" form is chosen and shows 3.
            KitSettingsRow(
                title = stringResource(R.string.you_vouch_row_title),
                subtitle = pluralStringResource(
                    R.plurals.you_vouch_row_subtitle,
                    state.attestable,
                    state.attestable,
                ),
                icon = KitIcons.people,
                onClick = onVouch,
                tag = "you-vouch",
            )
        }

        // Sign out → confirmation dialog.
        KitSectionHead(title = stringResource(R.string.you_section_this_phone))
        // The row only opens the confirmation dialog; onSignOut is never called from here
        // directly.
        KitSettingsRow(
            title = stringResource(R.string.you_sign_out_row_title),
            subtitle = stringResource(R.string.you_sign_out_row_subtitle),
            icon = KitIcons.arrowLeft,
            onClick = { confirmingSignOut = true },
            tag = "you-sign-out",
        )

        // Version, centered; the tag sits on the text node itself.
        Column(
            modifier = Modifier.padding(horizontal = KitSpace.gutter),
            verticalArrangement = Arrangement.spacedBy(KitSpace.tight),
        ) {
            // versionName is put into the resource string as given; fillMaxWidth is what lets
            // TextAlign.Center center it across the screen.
            Text(
                stringResource(R.string.you_version, versionName),
                color = Kit.colors.inkFaint,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .tag("you-version"),
            )
        }
    }

    // The avatar dialog is reached only by tapping an avatar that already has a photo, and only
    // when onPickAvatar was non-null at that moment.
    if (avatarSheet) {
        // Each action button closes the dialog before running its callback. Dismissing it by
        // tapping outside or pressing back calls neither callback.
        AlertDialog(
            modifier = Modifier.enableTestTagsAsResourceIds(),
            onDismissRequest = { avatarSheet = false },
            title = { Text(stringResource(R.string.you_avatar_title)) },
            text = { Text(stringResource(R.string.you_avatar_body)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        avatarSheet = false
                        onPickAvatar?.invoke()
                    },
                    modifier = Modifier.tag("you-avatar-change"),
                ) { Text(stringResource(R.string.you_avatar_change)) }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        avatarSheet = false
                        onRemoveAvatar()
                    },
                    modifier = Modifier.tag("you-avatar-remove"),
                ) { Text(stringResource(R.string.you_avatar_remove)) }
            },
        )
    }

    // On save, the raw draft goes out untrimmed. Surrounding spaces, such as "  Amara ", reach
    // onDisplayName as typed; only an all-blank draft is blocked, by the disabled save button.
    if (editingName) {
        AlertDialog(
            modifier = Modifier.enableTestTagsAsResourceIds(),
            onDismissRequest = { editingName = false },
            title = { Text(stringResource(R.string.you_name_dialog_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        stringResource(R.string.you_name_dialog_body),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Each keystroke is stored through take(NAME_MAX). A 250-character paste keeps
                    // its first 200 characters, and the field shows that shortened text.
                    KitTextField(
                        value = nameDraft,
                        onValueChange = { nameDraft = it.take(NAME_MAX) },
                        placeholder = stringResource(R.string.you_name_title),
                        tag = "you-name-field",
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        onDisplayName(nameDraft)
                        editingName = false
                    },
                    modifier = Modifier.tag("you-name-save"),
                    enabled = nameDraft.isNotBlank(),
                ) { Text(stringResource(R.string.you_name_save)) }
            },
            dismissButton = {
                TextButton(onClick = { editingName = false }) {
                    // Cancel, like dismissing the dialog, drops the draft without calling
                    // onDisplayName.
                    Text(stringResource(R.string.you_name_cancel))
                }
            },
        )
    }

    // onSignOut runs only from the confirm button. Cancel, back and outside taps just clear the
    // flag.
    if (confirmingSignOut) {
        AlertDialog(
            modifier = Modifier.enableTestTagsAsResourceIds(),
            onDismissRequest = { confirmingSignOut = false },
            title = { Text(stringResource(R.string.you_sign_out_dialog_title)) },
            text = { Text(stringResource(R.string.you_sign_out_legal)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmingSignOut = false
                        onSignOut()
                    },
                    modifier = Modifier.tag("you-sign-out-confirm"),
                ) { Text(stringResource(R.string.you_sign_out_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmingSignOut = false }) {
                    // Dismiss clears the flag, so the screen stays as it was.
                    Text(stringResource(R.string.you_sign_out_dismiss))
                }
            },
        )
    }
}

/** The last two digits of [phone], or a middle dot when it has fewer than two. */
public fun initialsFor(phone: String): String {
    // Keeps only digit characters, so spaces, plus signs and dashes are ignored. "+254 712 345
    // 678" gives "254712345678", which yields "78".
    val digits = phone.filter { it.isDigit() }
    // Fewer than two digits, including an empty or blank phone, gives the middle dot instead of
    // one lone digit.
    return if (digits.length >= 2) digits.takeLast(2) else "·"
}

/**
 * Bound to the same value and callback as its row's click, so the switch and the row can't drive
 * the setting in different ways. Tagged with YouTags.DATA_SAVER for tests.
 */
@Composable
private fun dataSaverSwitch(state: YouUiState, onDataSaver: (Boolean) -> Unit) =
    KitToggle(checked = state.dataSaver, onCheckedChange = onDataSaver, tag = YouTags.DATA_SAVER)

/**
 * Same pattern as the data saver switch, for the discoverable setting, tagged with
 * YouTags.DISCOVERABLE.
 */
@Composable
private fun discoverableSwitch(state: YouUiState, onDiscoverable: (Boolean) -> Unit) =
    KitToggle(checked = state.discoverable, onCheckedChange = onDiscoverable, tag = YouTags.DISCOVERABLE)

/** The flag emoji of a two-letter country code (regional indicator letters). */
@Composable
private fun countryFlag(code: String) =
    Text(code.uppercase().filter { it in 'A'..'Z' }.map { String(Character.toChars(0x1F1A5 + it.code)) }.joinToString(""))
