package org.brametia.africa.ui.people

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.brametia.africa.R
import org.brametia.africa.ui.kit.KitAvatar
import org.brametia.africa.ui.kit.KitAvatarSize

/** A person's avatar, coloured from their user id, else their handle. */
@Composable
fun PersonAvatar(person: Person) = KitAvatar(person.name, seed = person.userId ?: person.handle)

/** The accent mark at the end of this phone's own row in a roster. */
@Composable
fun YouBadge(myPhone: String) =
    KitAvatar(stringResource(R.string.people_members_you), size = KitAvatarSize.Small, accent = true, seed = myPhone)

/** The end of a roster row: the member's small avatar. */
@Composable
fun RosterTrailing(person: Person) = KitAvatar(person.name, size = KitAvatarSize.Small, seed = person.userId)
