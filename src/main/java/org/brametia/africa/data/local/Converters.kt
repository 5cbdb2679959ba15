/*
 * Room type converters turn SendState and MessageKind into text columns and back.
 */
package org.brametia.africa.data.local

import androidx.room.TypeConverter

/** Room stores enums as their names. */
class Converters {
    @TypeConverter fun sendStateToString(v: SendState): String = v.name
    @TypeConverter fun stringToSendState(v: String): SendState = SendState.valueOf(v)
    @TypeConverter fun kindToString(v: MessageKind): String = v.name
    /**
     * Null stays null, so an empty newestKind column maps to a null kind; an unknown name throws.
     */
    @TypeConverter fun stringToKind(v: String?): MessageKind? = v?.let(MessageKind::valueOf)
}
