/*
 * Test wiring, not a stand-in: a Robolectric TestEnvironmentLifecyclePlugin, named in
 * src/test/resources/META-INF/services, that starts the [ReplacementServer] and points the app's
 * base-URL setting (the africa.api.url system property, read by Graph) at it before the
 * application is created in every Robolectric test. Each Robolectric sandbox loads its own
 * ReplacementServer, so the setting is pointed at this sandbox's server each time.
 */
package org.brametia.africa.stubs

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

class ReplacementServerPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        System.setProperty("africa.api.url", ReplacementServer.start())
    }
}
