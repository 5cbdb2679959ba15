@file:JvmName("MembersViewModelKt")

package org.brametia.africa.ui.people

import android.content.res.Resources
import org.brametia.africa.data.remote.PublicProfileResponse
import org.brametia.africa.data.remote.name

/**
 * The profile id is passed as both the second and third Person arguments.
 */
fun PublicProfileResponse.toPerson(res: Resources): Person =
    Person(name(res), id, id)
