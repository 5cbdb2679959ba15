/*
 * Builds and holds the app's shared objects from one Context. Plain properties are created in
 * declaration order when the graph is constructed. Properties declared `by lazy` are created on
 * first access. The session is shared through lambdas, so the API token, user id, device id and
 * push-token state are read when each lambda is called, not when the graph is built. The database,
 * message store, outbox DAO, key store and report queue are each created once and handed to
 * several consumers.
 */
package org.brametia.africa

import android.content.Context
import android.content.res.Resources
import androidx.room.Room
import com.google.firebase.messaging.FirebaseMessaging
import org.brametia.africa.chain.KeystoreDeviceKeyStore
import org.brametia.africa.claims.ClaimInbox
import org.brametia.africa.claims.ClaimRecipients
import org.brametia.africa.claims.SentClaims
import org.brametia.africa.core.RevalidateBus
import org.brametia.africa.data.local.AfricaDatabase
import org.brametia.africa.data.local.MessageStore
import org.brametia.africa.data.remote.ApiModule
import org.brametia.africa.data.repo.ActionRepository
import org.brametia.africa.data.repo.AuthRepository
import org.brametia.africa.data.repo.ClaimRepository
import org.brametia.africa.data.repo.HandoverRepository
import org.brametia.africa.data.repo.LedgerRepository
import org.brametia.africa.data.repo.MessageRepository
import org.brametia.africa.data.repo.MoneyRepository
import org.brametia.africa.data.repo.PeopleRepository
import org.brametia.africa.data.repo.PointsRepository
import org.brametia.africa.data.repo.RampRepository
import org.brametia.africa.data.repo.SettingsRepository
import org.brametia.africa.data.session.KeyOwnership
import org.brametia.africa.data.session.SessionStore
import org.brametia.africa.data.sync.ActionDrain
import org.brametia.africa.data.sync.OutboxDrain
import org.brametia.africa.data.sync.OutboxWorker
import org.brametia.africa.data.sync.SyncService
import org.brametia.africa.diagnostics.ErrorReporter
import org.brametia.africa.diagnostics.ReportFlusher
import org.brametia.africa.diagnostics.ReportQueue
import org.brametia.africa.media.AvatarLoader
import org.brametia.africa.media.HttpMediaUploader
import org.brametia.africa.media.LocalMediaStore
import org.brametia.africa.media.MediaDownloader
import org.brametia.africa.push.PushTokenRegistrar
import org.brametia.africa.ui.nav.FocusStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Manual dependency container.
 */
class Graph(context: Context) {

    /**
     * Taken from the application context, not from the passed context itself.
     */
    val resources: Resources = context.applicationContext.resources

    /**
     * Opens or creates africa.db and applies the migrations from AfricaDatabase. If the schema
     * version has no migration path, Room fails when the database is opened.
     */
    val db: AfricaDatabase =
        Room.databaseBuilder(context, AfricaDatabase::class.java, "africa.db")
            .addMigrations(*AfricaDatabase.MIGRATIONS)
            .build()

    /**
     * Declared ahead of api and pushTokens because eager properties initialise top to bottom. The
     * lambdas below capture this instance.
     */
    val session = SessionStore(context)

    /** App-wide scope; a failing child does not cancel the others. */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val revalidate = RevalidateBus()

    val focus = FocusStore()

    /**
     * The token is passed as a lambda, so the current session value is read each time it is
     * invoked rather than fixed here. The base URL is the africa.api.url system property when set
     * (the tests point it at the replacement server).
     */
    val api = ApiModule.create(System.getProperty("africa.api.url") ?: "https://api.app.example/") { session.token }

    /**
     * Media files live in the media folder under the app's files directory.
     */
    val mediaStore = LocalMediaStore(context.filesDir.resolve("media"))

    val mediaDownloader: MediaDownloader by lazy { MediaDownloader(api, mediaStore) }

    val avatars: AvatarLoader by lazy { AvatarLoader(applicationScope, mediaDownloader) }

    /**
     * This single store is shared by the drain, sync, messages, people, money and ledger objects,
     * so they all see the same local data.
     */
    val store = MessageStore(db)

    /**
     * The drain gets its own HttpMediaUploader. Settings builds a separate uploader over the same
     * api.
     */
    val outboxDrain = OutboxDrain(
        store = store,
        api = api,
        upload = HttpMediaUploader(api),
    )

    val actionDrain: ActionDrain = ActionDrain(db.outbox(), api)

    /**
     * The drain is scheduled through the captured context each time enqueueDrain is invoked, not
     * once here.
     */
    val actions: ActionRepository = ActionRepository(store, db.outbox(), enqueueDrain = { OutboxWorker.enqueue(context) })

    /**
     * Every callback reads or writes the session on call. After rememberRegistered stores a token,
     * lastRegistered returns that same token on the next check.
     */
    val pushTokens = PushTokenRegistrar(
        actions = actions,
        fetchToken = { firebaseToken() },
        deviceId = { session.deviceId },
        isSignedIn = { session.isSignedIn },
        lastRegistered = { session.registeredPushToken },
        rememberRegistered = { session.registeredPushToken = it },
    )

    /**
     * Uses the same store and outbox DAO as the drains above.
     */
    val syncService = SyncService(store = store, outbox = db.outbox(), api = api)

    val messages = MessageRepository(
        store = store,
        enqueueDrain = { OutboxWorker.enqueue(context) },
        meId = { session.userId },
    )

    val people = PeopleRepository(api, store, resources)

    /**
     * Reports are kept in the reports folder. The eager errorReporter and the lazy reportFlusher
     * share this queue.
     */
    val reportQueue = ReportQueue(context.filesDir.resolve("reports"))

    val errorReporter = ErrorReporter(
        context = context.applicationContext,
        queue = reportQueue,
        session = session,
    )

    val reportFlusher: ReportFlusher by lazy {
        ReportFlusher(queue = reportQueue, api = api, session = session)
    }

    /** The on-device spend key store. */
    val keyStore: KeystoreDeviceKeyStore by lazy { KeystoreDeviceKeyStore(context) }

    /**
     * Money, claims and ramp share one key store, which is created by whichever of them is
     * accessed first.
     */
    val money: MoneyRepository by lazy { MoneyRepository(api, keyStore, store) }

    val sentClaims: SentClaims by lazy { SentClaims(context) }

    val claimRecipients: ClaimRecipients by lazy { ClaimRecipients(context) }

    val points: PointsRepository by lazy { PointsRepository(api) }

    val claims: ClaimRepository by lazy { ClaimRepository(api, keyStore, CLAIM_CHAIN_ID, sentClaims) }

    val claimInbox: ClaimInbox by lazy { ClaimInbox(context) }

    /**
     * The user id is read from the session each time the lambda runs.
     */
    val ledger: LedgerRepository by lazy { LedgerRepository(api, store) { session.userId } }

    val ramp: RampRepository by lazy { RampRepository(api, keyStore) }

    val settings: SettingsRepository by lazy { SettingsRepository(api, HttpMediaUploader(api)) }

    val auth: AuthRepository by lazy { AuthRepository(api) }

    val handovers: HandoverRepository by lazy { HandoverRepository(api) }

    val keyOwnership = KeyOwnership(context)

    /**
     * The key store is wiped only when keyOwnership.claim returns true. When it returns false,
     * nothing changes. Calling this creates the lazy key store if it does not exist yet.
     */
    fun claimSpendKey(userId: String) {
        if (keyOwnership.claim(userId)) keyStore.wipe()
    }

    /** Wipes the signed-in account's local data. */
    suspend fun forgetAccount() {
        // The first call builds accountWipe, which also creates sentClaims if it has not been
        // created yet.
        accountWipe.forget()
    }

    /**
     * clearAllTables runs on the IO dispatcher because Room rejects it on the main thread.
     */
    private val accountWipe by lazy {
        AccountWipe(
            session = session,
            sentClaims = sentClaims,
            focus = focus,
            clearLocalMirror = { withContext(Dispatchers.IO) { db.clearAllTables() } },
        )
    }

    /**
     * Turns Firebase's callback-based token Task into a suspend call. It returns null when the
     * task fails or when starting the lookup throws.
     */
    private suspend fun firebaseToken(): String? = suspendCancellableCoroutine { cont ->
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                // Only resume while the lookup is still active.
                if (cont.isActive) cont.resume(if (task.isSuccessful) task.result else null)
            }
        } catch (_: Throwable) {
            // Token lookup failed: resume with no token.
            if (cont.isActive) cont.resume(null)
        }
    }

    companion object {
        // Chain id handed to the claim repository.
        private const val CLAIM_CHAIN_ID = 8453L
    }
}
