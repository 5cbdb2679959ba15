package org.brametia.africa.ui.people

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Resources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.brametia.africa.R
import org.brametia.africa.core.AddressBook
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitAvatar
import org.brametia.africa.ui.kit.KitAvatarSize
import org.brametia.africa.ui.kit.KitContactRow
import org.brametia.africa.ui.kit.KitEmptyState
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSectionHead
import org.brametia.africa.ui.kit.KitSettingsRow
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.tag

/**
 * Members screen of a circle: a header with the circle's avatar, name and member count, this
 * phone's own row, the current roster, and the people who can be added (on-app people are added
 * directly, others are invited).
 */
@Composable
fun MembersScreen(
    title: String,
    myPhone: String,
    viewModel: MembersViewModel,
    onBack: () -> Unit,
    onInvite: (Person) -> Unit,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Resolve roster + invite phones to saved names once, if the user approved it.
    LaunchedEffect(Unit) {
        // The permission is only checked here, never requested. When it is denied, the lookup is
        // skipped and rows keep the names the state already holds.
        val granted = ContextCompat.checkSelfPermission(
            context, Manifest.permission.READ_CONTACTS,
        ) == PackageManager.PERMISSION_GRANTED
        if (granted) viewModel.lookupContacts(AddressBook.read(context))
    }

    KitScreen(
        modifier = modifier,
        topBar = { KitAppBar(title = title, onBack = onBack) },
        padding = KitSpace.tight,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Group header: avatar, name, count.
            KitAvatar(initials = title, size = KitAvatarSize.Big, ring = true)
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold,
            )
            // The roster size is passed as the number of others, since this phone has its own row;
            // an empty roster reads as "just you".
            val count = state.roster.size
            Text(
                text = memberCount(context.resources, count),
                color = Kit.colors.inkFaint,
                fontSize = 13.sp,
            )
        }

        // This note sits above the roster, which still shows whatever the state holds.
        if (state.unreachable) {
            Text(
                stringResource(R.string.people_members_unreachable),
                modifier = Modifier
                    .padding(horizontal = KitSpace.gutter)
                    .tag("members-unreachable"),
                color = Kit.colors.inkFaint,
                fontSize = 13.sp,
            )
        }

        // This phone's own row; falls back to a generic label when the number is blank.
        KitSectionHead(stringResource(R.string.people_members_roster_head), modifier = Modifier.tag("members-roster"))
        KitSettingsRow(
            title = stringResource(R.string.people_members_you),
            subtitle = myPhone.ifBlank { stringResource(R.string.people_members_this_phone) },
            trailing = { YouBadge(myPhone) },
        )

        val addable = state.addable

        // The current roster.
        for (person in state.roster) {
            KitSettingsRow(
                title = person.name,
                trailing = { RosterTrailing(person) },
                tag = MembersTags.member(person.userId.orEmpty()),
            )
        }
        // Waiting for loaded keeps the empty state from flashing before the first roster arrives.
        if (state.loaded && state.roster.isEmpty()) {
            KitEmptyState(
                title = stringResource(R.string.people_members_empty_title),
                body = stringResource(R.string.people_members_empty_body),
                icon = KitIcons.people,
                tag = "members-empty",
            )
        }

        // People who can be added: on-app people are added directly, the rest are invited.
        if (addable.isNotEmpty()) {
            KitSectionHead(stringResource(R.string.people_members_add_head), modifier = Modifier.tag("members-add"))
            for (person in addable) {
                    // The click lambda is remembered per person, view model and invite callback,
                    // so it is rebuilt only when one of them changes. An on-app person is added in
                    // place; anyone else goes to the invite flow.
                    KitContactRow(
                        name = person.name,
                        handle = person.handle,
                        onApp = person.onApp,
                        onClick = remember(person, viewModel, onInvite) { { if (person.onApp) viewModel.add(person) else onInvite(person) } },
                        tag = MembersTags.addable(person.handle),
                    )
            }
        }
    }
}

/**
 * "Just you" when there are no others, otherwise the plural count of the others.
 */
fun memberCount(res: Resources, others: Int): String = if (others == 0) {
    // Zero is handled with its own string because plural rules in many locales, English among
    // them, never select the "zero" form for 0.
    res.getString(R.string.people_members_count_just_you)
} else {
    // The count is passed twice: once to pick the plural form and once as the format argument, so
    // 3 selects the "other" form and fills in 3.
    res.getQuantityString(R.plurals.people_member_count, others, others)
}
