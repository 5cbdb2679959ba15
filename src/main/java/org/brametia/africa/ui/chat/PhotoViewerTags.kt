package org.brametia.africa.ui.chat

/** Test tags for the full-screen photo viewer. */
object PhotoViewerTags {
    /**
     * All tags share the `photo-viewer` prefix, keeping them apart from PayWho tags.
     */
    const val SCREEN = "photo-viewer"
    const val CLOSE = "photo-viewer-close"
    const val IMAGE = "photo-viewer-image"
    const val LOADING = "photo-viewer-loading"
    const val FAILED = "photo-viewer-failed"
}
