package org.brametia.africa.ui.ramp

/**
 * Test tags for the widget screen.
 */
object WidgetTags {
    /**
     * Tests match these exact strings; keep each value distinct and unchanged.
     */
    const val LOADING = "widget-loading"
    const val VIEW = "widget-view"
    const val NOTICE = "widget-notice"
    const val FAILED = "widget-failed"
}
