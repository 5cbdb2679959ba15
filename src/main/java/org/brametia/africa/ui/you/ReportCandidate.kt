package org.brametia.africa.ui.you

/** A person who can be reported, with the conversation to report from. */
data class ReportCandidate(val userId: String, val name: String?, val conversationId: String)
