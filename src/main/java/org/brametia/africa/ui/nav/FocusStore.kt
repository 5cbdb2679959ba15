package org.brametia.africa.ui.nav

import kotlinx.coroutines.flow.MutableStateFlow

/** Which chat is on screen, so a push for it posts no notification. Null when none is. */
class FocusStore {
    val chat = MutableStateFlow<ChatId?>(null)

    fun clear() {
        chat.value = null
    }
}
