package org.brametia.africa.ui.chat

/** Stable test tags for the composer's attach / hold-to-record buttons. */
object MediaComposerTags {
    /**
     * Distinct from ChatTags.ATTACH_GALLERY, so each string locates its own node.
     */
    const val ATTACH = "composer-attach"
    const val RECORD = "composer-record"
}
