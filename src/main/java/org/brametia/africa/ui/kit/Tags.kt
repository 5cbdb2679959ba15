package org.brametia.africa.ui.kit

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId

/**
 * Attaches a stable test tag so UI tests can find a control by id.
 */
fun Modifier.tag(id: String): Modifier = testTag(id)

/**
 * Exposes test tags as Android resource ids for this node and its descendants.
 */
fun Modifier.enableTestTagsAsResourceIds(): Modifier =
    semantics(mergeDescendants = false) {
        // Applies to this whole subtree, so set it once near the root for UI Automator to see
        // tags.
        testTagsAsResourceId = true
    }
