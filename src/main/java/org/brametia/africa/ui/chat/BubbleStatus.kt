package org.brametia.africa.ui.chat

/** The delivery state shown for a message bubble. */
enum class BubbleStatus { SENDING, QUEUED, SENT, FAILED }
