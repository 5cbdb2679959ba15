package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/** Request body carrying the avatar media id. A null id is sent as JSON null. */
@Serializable
data class SetAvatarBody(
    @SerialName("avatar_media_id") val avatarMediaId: JsonPrimitive,
) {
    companion object {
        /**
         * JsonNull is itself a JsonPrimitive, so the non-null field can still encode a null id.
         */
        fun avatar(mediaId: String?) =
            SetAvatarBody(if (mediaId == null) JsonNull else JsonPrimitive(mediaId))
    }
}
