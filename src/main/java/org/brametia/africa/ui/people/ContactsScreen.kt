/*
 * Renders a contacts lookup screen from the state flow of ContactsViewModel: a handle field with a
 * find button, short notes for refusals and failures, optional rows for a new group and for the
 * contacts permission, then two result sections and an empty state. The READ_CONTACTS permission
 * is read into local state when the screen is first composed. Once it is granted, the device
 * address book is read and handed to the view model for lookup. Rows in the on-app section open
 * the person through the view model, while rows in the not-here section go to the caller's
 * onInvite.
 */
package org.brametia.africa.ui.people

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.brametia.africa.R
import org.brametia.africa.core.AddressBook
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitContactRow
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSectionHead
import org.brametia.africa.ui.kit.KitSettingsRow
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTextField
import org.brametia.africa.ui.kit.tag

@Composable
fun ContactsScreen(
    title: String,
    // The group variant adds the own "New group" door above the results.
    showNewGroup: Boolean,
    viewModel: ContactsViewModel,
    onBack: () -> Unit,
    onNewGroup: () -> Unit,
    onInvite: (Person) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each new state emitted by the view model recomposes the screen, and collection pauses while
    // the lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Without keys, remember runs the permission check only on first composition. After that the
    // flag changes only through the launcher callback below.
    var contactsGranted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    // The launcher is registered during composition so that the import row's click can launch the
    // system permission dialog. The callback receives the user's answer as a Boolean.
    val askForContacts = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted: Boolean ->
        contactsGranted = granted
        // Once granted, the address book is looked up right away.
        if (granted) viewModel.lookupContacts(AddressBook.read(context))
    }

    // Looks up the address book whenever the contacts permission is granted.
    LaunchedEffect(contactsGranted) {
        // Keyed on contactsGranted, the effect runs once on first composition when the permission
        // is already held, and again each time the flag changes. A false value triggers no lookup.
        if (contactsGranted) viewModel.lookupContacts(AddressBook.read(context))
    }

    KitScreen(
        topBar = { KitAppBar(title = title, onBack = onBack) },
        modifier = modifier,
        scrollable = false,
        spacing = KitSpace.tight,
    ) {
        // ---- The lookup field --------------------------------------------.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = KitSpace.gutter),
            horizontalArrangement = Arrangement.spacedBy(KitSpace.gap),
            verticalAlignment = Alignment.Bottom,
        ) {
            // The field shows state.typed, and every edit is sent to onTyped, so the text comes
            // back to the field through the state flow.
            KitTextField(
                value = state.typed,
                onValueChange = viewModel::onTyped,
                placeholder = stringResource(R.string.people_contacts_handle_label),
                modifier = Modifier.weight(1f),
                tag = "contacts-handle",
            )
            // Both the label and the enabled flag follow canFind. For example, when canFind is
            // false the button shows the disabled text and ignores clicks, while busy only marks a
            // find in progress.
            KitButton(
                text = stringResource(
                    if (state.canFind) R.string.people_contacts_find
                    else R.string.people_contacts_find_disabled,
                ),
                onClick = viewModel::find,
                enabled = state.canFind,
                busy = state.busy,
                fillWidth = false,
                tag = "contacts-find",
            )
        }

        // ---- Bare reasons, plainly shown ----------------------------------.
        // A refused query shows its reason.
        state.refusal?.let { Note(stringResource(contactsRefusalRes(it)), "contacts-refusal") }
        // Unreadable address book entries are named before the results.
        if (state.unreadable.isNotEmpty()) {
            // Each unreadable entry gets its own faint line, in the same style as Note, in the
            // order the state lists them.
            Column(
                modifier = Modifier.padding(horizontal = KitSpace.gutter).tag("contacts-unreadable"),
            ) {
                for (name in state.unreadable) {
                    Text(
                        stringResource(R.string.people_contacts_unreadable, name),
                        color = Kit.colors.inkFaint,
                        fontSize = 13.sp,
                    )
                }
            }
        }
        // Shown on its own whenever the state flags the query as the user's own handle, next to
        // any refusal or unreadable notes.
        if (state.isSelf) Note(stringResource(R.string.people_contacts_self), "contacts-self")

        // ---- The own "New group" door, above the results ----------------.
        if (showNewGroup) {
            KitSettingsRow(
                title = stringResource(R.string.people_contacts_new_group_title),
                subtitle = stringResource(R.string.people_contacts_new_group_subtitle),
                icon = KitIcons.people,
                onClick = onNewGroup,
                tag = "contacts-new-group",
            )
        }

        // ---- The contacts permission, asked in context here --------------.
        if (!contactsGranted) {
            // This row appears only while the permission is missing and disappears once the
            // launcher reports a grant.
            KitSettingsRow(
                title = stringResource(R.string.people_contacts_import_title),
                subtitle = stringResource(R.string.people_contacts_import_subtitle),
                icon = KitIcons.person,
                onClick = { askForContacts.launch(Manifest.permission.READ_CONTACTS) },
                tag = "contacts-import",
            )
        }

        // These two notes are checked separately, so both can show at once, above the result
        // sections.
        if (state.unreachable) Note(stringResource(R.string.people_contacts_unreachable), "contacts-unreachable")
        if (state.syncFailed) Note(stringResource(R.string.people_contacts_sync_failed), "contacts-sync-failed")

        // ---- On the app ---------------------------------------------------.
        if (state.onApp.isNotEmpty()) {
            KitSectionHead(stringResource(R.string.people_contacts_on_app), modifier = Modifier.tag("contacts-on-app"))
            // Both sections build row tags from the person's handle through ContactsTags.person.
            for (person in state.onApp) {
                KitContactRow(
                    name = person.name,
                    handle = person.handle,
                    onApp = true,
                    onClick = { viewModel.open(person) },
                    tag = ContactsTags.person(person.handle),
                )
            }
        }

        // ---- Found in contacts, not here ----------------------------------.
        if (state.notHere.isNotEmpty()) {
            KitSectionHead(stringResource(R.string.people_contacts_not_here), modifier = Modifier.tag("contacts-not-here"))
            for (person in state.notHere) {
                KitContactRow(
                    name = person.name,
                    handle = person.handle,
                    onApp = false,
                    onClick = { onInvite(person) },
                    tag = ContactsTags.person(person.handle),
                )
            }
        }

        // ---- Empty states ---------------------------------------.
        if (state.searched && state.onApp.isEmpty() && state.notHere.isEmpty()) {
            val emptyTitle = stringResource(
                if (state.addressBookEmpty) R.string.people_contacts_empty_no_contacts_title
                else R.string.people_contacts_empty_none_title,
            )
            val emptySubtitle =
                if (state.addressBookEmpty) stringResource(R.string.people_contacts_empty_no_contacts_body) else null
            KitEmptyState(
                title = emptyTitle,
                body = emptySubtitle,
                icon = KitIcons.person,
                tag = "contacts-empty",
            )
        }
    }
}

/**
 * Only "lookup_rate_limited" has its own message. Every other code, including an empty one, maps
 * to the unknown refusal text.
 */
fun contactsRefusalRes(code: String): Int = when (code) {
    "lookup_rate_limited" -> R.string.people_contacts_refusal_rate_limited
    else -> R.string.people_contacts_refusal_unknown
}

@Composable
private fun Note(text: String, tag: String) {
    // Uses the faint colour, 13 sp size and gutter padding of the unreadable lines, and adds the
    // given tag so each note can be found on its own.
    Text(
        text = text,
        color = Kit.colors.inkFaint,
        fontSize = 13.sp,
        modifier = Modifier
            .padding(horizontal = KitSpace.gutter)
            .tag(tag),
    )
}
