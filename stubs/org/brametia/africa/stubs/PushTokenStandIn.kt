/*
 * Test stand-in for the push token service (Firebase Messaging's FirebaseMessaging), which can't be had
 * here: Firebase is not initialised under Robolectric and its token server is out of reach. It hands the
 * app a token made once per install (random, kept in the app's own preferences), so the app's
 * PushTokenRegistrar registers it with the server from the start.
 *
 * Registered for every test by the `shadows=` key in src/test/resources/robolectric.properties
 * (its package is listed under `instrumentedPackages=` there so that it can be shadowed).
 */
package org.brametia.africa.stubs

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.datatransport.TransportFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.events.Subscriber
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal
import com.google.firebase.inject.Provider
import com.google.firebase.installations.FirebaseInstallationsApi
import com.google.firebase.messaging.FirebaseMessaging
import java.util.UUID
import java.util.concurrent.Executor
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ClassName
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(FirebaseMessaging::class)
class PushTokenStandIn {
    /** The instance needs none of Firebase's set-up, so its constructor does nothing. */
    @Implementation
    protected fun __constructor__(
        app: FirebaseApp?, iid: FirebaseInstanceIdInternal?, transport: Provider<TransportFactory>?, subscriber: Subscriber?,
        @ClassName("com.google.firebase.messaging.Metadata") metadata: Any?,
        @ClassName("com.google.firebase.messaging.GmsRpc") rpc: Any?,
        installations: FirebaseInstallationsApi?, init: Executor?, task: Executor?, io: Executor?,
    ) = Unit

    @Implementation
    protected fun getToken(): Task<String> {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("push_token_stand_in", Context.MODE_PRIVATE)
        val token = prefs.getString("token", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).commit() }
        return Tasks.forResult(token)
    }

    companion object {
        @JvmStatic
        @Implementation
        fun getInstance(): FirebaseMessaging = FirebaseMessaging::class.java.declaredConstructors.first { it.parameterCount == 10 }
            .apply { isAccessible = true }.newInstance(*arrayOfNulls(10)) as FirebaseMessaging
    }
}
