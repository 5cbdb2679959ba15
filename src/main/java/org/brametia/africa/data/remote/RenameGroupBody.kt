/*
 * Request body with a single `title` string, serialized as a JSON object by kotlinx.serialization.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RenameGroupBody(val title: String)
