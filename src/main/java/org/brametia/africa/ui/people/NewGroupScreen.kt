/*
 * Renders the new-group form from NewGroupViewModel's state and sends every edit, toggle and
 * create tap back to that view model. It checks READ_CONTACTS when first composed, and can ask for
 * it through the system dialog. Once the permission is held, it reads the address book and passes
 * the entries to viewModel.lookupContacts. The returned candidates are split into contacts on the
 * app, which can be toggled as members, and contacts not on the app, which go to the onInvite
 * callback instead.
 */
package org.brametia.africa.ui.people

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.brametia.africa.R
import org.brametia.africa.core.AddressBook
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSectionHead
import org.brametia.africa.ui.kit.KitSettingsRow
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTextField

/**
 * The new-group pane: a group name, contacts on the app to pick as members,
 * and contacts not on the app to invite.
 */
@Composable
fun NewGroupScreen(
    viewModel: NewGroupViewModel,
    onBack: () -> Unit,
    onInvite: (Person) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collected with lifecycle awareness, so each new state from the view model recomposes the
    // screen while it is at least started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The permission is checked only once, when first composed; because remember has no keys, a
    // grant made outside this screen is not seen until the composable leaves and re-enters
    // composition.
    var granted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_CONTACTS,
            ) == PackageManager.PERMISSION_GRANTED,
        )
    }
    val ask = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { ok ->
        granted = ok
        // Storing the result in granted hides the import row on approval, and keeps it shown on
        // denial so the user can ask again.
        if (ok) viewModel.lookupContacts(AddressBook.read(context))
    }
    // Look the contacts up whenever the permission is (or becomes) granted.
    LaunchedEffect(granted) {
        if (granted) viewModel.lookupContacts(AddressBook.read(context))
    }

    KitScreen(
        modifier = modifier,
        topBar = {
            KitAppBar(
                title = stringResource(R.string.people_new_group_title),
                onBack = onBack,
            )
        },
        footer = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = KitSpace.gutter, vertical = 10.dp),
            ) {
                // The count comes from chosenOnApp rather than picked; for example, with three
                // chosen members the label is create_with formatted with 3, and with none it is
                // the plain create text.
                val label = if (state.chosenOnApp.isEmpty()) {
                    stringResource(R.string.people_new_group_create)
                } else {
                    stringResource(
                        R.string.people_new_group_create_with,
                        state.chosenOnApp.size,
                    )
                }
                // Whether creating is allowed is decided entirely by state.canCreate, so this
                // button adds no validation of its own.
                KitButton(
                    text = label,
                    onClick = viewModel::create,
                    enabled = state.canCreate,
                    tag = "newgroup-create",
                )
            }
        },
        scrollable = false,
        spacing = KitSpace.tight,
    ) {
        // The group name; the effective name is shown live below it.
        KitTextField(
            value = state.name,
            onValueChange = viewModel::onName,
            modifier = Modifier.padding(horizontal = KitSpace.gutter),
            label = stringResource(R.string.people_new_group_name_label),
            tag = "newgroup-name",
        )
        // The effective name needs Resources, presumably so it can fall back to localized text
        // when the typed name is blank; it updates on every keystroke because it is read from
        // state.
        Text(
            text = stringResource(
                R.string.people_new_group_effective_name,
                state.effectiveName(context.resources),
            ),
            color = Kit.colors.inkFaint,
            fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = KitSpace.gutter),
        )

        // This row is the only way to start the permission request from this screen, and it
        // appears only while granted is false.
        if (!granted) {
            KitSettingsRow(
                title = stringResource(R.string.people_contacts_import_title),
                subtitle = stringResource(R.string.people_contacts_import_subtitle),
                icon = KitIcons.person,
                onClick = { ask.launch(Manifest.permission.READ_CONTACTS) },
                tag = "newgroup-import",
            )
        }

        // Each candidate lands in exactly one of the two lists, and both keep the order of
        // state.candidates.
        val onApp = state.candidates.filter { it.onApp }
        val notHere = state.candidates.filter { !it.onApp }
        if (onApp.isNotEmpty()) {
            KitSectionHead(stringResource(R.string.people_contacts_on_app))
            onApp.forEach { person ->
                val picked = person.handle in state.picked
                // When picked, the trailing slot shows both the check icon and a "✓" text; when
                // not picked, it shows an empty Text.
                KitSettingsRow(
                    title = person.name,
                    subtitle = person.handle,
                    leading = { PersonAvatar(person) },
                    trailing = {
                        if (picked) Icon(imageVector = KitIcons.check, contentDescription = null)
                        Text(
                            text = if (picked) "✓" else "",
                            color = Kit.colors.inkMuted,
                        )
                    },
                    onClick = { viewModel.toggle(person) },
                    tag = NewGroupTags.candidate(person.handle),
                )
            }
        }
        if (notHere.isNotEmpty()) {
            // Contacts not on the app get their own section, with no selection.
            KitSectionHead(stringResource(R.string.people_new_group_not_here))
            // These rows have no trailing mark and never touch the view model; a tap only hands
            // the person to onInvite.
            notHere.forEach { person ->
                KitSettingsRow(
                    title = person.name,
                    subtitle = stringResource(R.string.people_new_group_not_here_subtitle),
                    leading = { PersonAvatar(person) },
                    onClick = { onInvite(person) },
                    tag = NewGroupTags.candidate(person.handle),
                )
            }
        }
        // The empty state only once a search has actually happened.
        if (state.searched && state.candidates.isEmpty()) {
            // Before any lookup, or without the permission, an empty candidate list shows nothing
            // here, so only the import row is visible.
            KitEmptyState(
                title = stringResource(R.string.people_new_group_empty_title),
                body = stringResource(R.string.people_new_group_empty_body),
                icon = KitIcons.people,
                tag = "newgroup-empty",
            )
        }
    }
}
