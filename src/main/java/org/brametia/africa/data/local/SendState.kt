/*
 * Lists four send states: queued, sending, sent and permanently failed.
 */
package org.brametia.africa.data.local

enum class SendState {
    QUEUED,

    SENDING,

    SENT,

    FAILED_PERMANENT,
}
