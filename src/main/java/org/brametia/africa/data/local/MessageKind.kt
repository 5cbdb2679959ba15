/*
 * Enumerates the four kinds a persisted message can take.
 */
package org.brametia.africa.data.local

enum class MessageKind { TEXT, IMAGE, VOICE, PAYMENT }
