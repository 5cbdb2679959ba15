/*
 * Inline value class that gives a chat id string its own type.
 */
package org.brametia.africa.ui.nav

import kotlin.jvm.JvmInline

@JvmInline value class ChatId(val value: String)
