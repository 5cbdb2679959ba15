/*
 * Registers the messaging destinations on a navigation graph. Each entry builds its view model
 * from the shared graph through graphViewModelFactory and turns screen callbacks into typed route
 * navigation. Conversation entities become Chat routes through toChatRoute, which the list, the
 * new-group picker and the contacts picker all use. The contacts picker goes through
 * contactsDestination, which picks Chat or Pay by purpose. The chat entry holds the focus store
 * while it is shown. Pickers that produce a conversation watch a view-model value and navigate
 * from a LaunchedEffect.
 */
package org.brametia.africa.ui.nav

import android.content.res.Resources
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import org.brametia.africa.R
import org.brametia.africa.data.local.CONVERSATION_GROUP
import org.brametia.africa.data.local.ConversationEntity
import org.brametia.africa.data.local.ConversationRow
import org.brametia.africa.data.local.displayTitle
import org.brametia.africa.data.local.isGroup
import org.brametia.africa.ui.chat.ChatScreen
import org.brametia.africa.ui.chat.ChatViewModel
import org.brametia.africa.ui.chat.PayWhoScreen
import org.brametia.africa.ui.chat.rememberComposerMedia
import org.brametia.africa.ui.chat.rememberMediaController
import org.brametia.africa.ui.list.ConversationListScreen
import org.brametia.africa.ui.list.ConversationListViewModel
import org.brametia.africa.ui.list.PendingClaimRow
import org.brametia.africa.ui.people.ContactsScreen
import org.brametia.africa.ui.people.ContactsViewModel
import org.brametia.africa.ui.people.MembersScreen
import org.brametia.africa.ui.people.MembersViewModel
import org.brametia.africa.ui.people.NewGroupScreen
import org.brametia.africa.ui.people.NewGroupViewModel
import org.brametia.africa.ui.people.PersonScreen
import org.brametia.africa.ui.people.PersonViewModel
import org.brametia.africa.ui.search.SearchScreen
import org.brametia.africa.ui.search.SearchViewModel
import org.brametia.africa.ui.vm.graphViewModelFactory
import java.util.Locale

/**
 * Messaging destinations: the conversation list, a chat and its member list,
 * the contacts picker, the new-group picker, search, another person's
 * profile, and "Pay who?".
 */
fun NavGraphBuilder.conversationsNav(
    nav: NavHostController,
    focus: FocusStore,
) {
    // Each callback is wrapped in remember, keyed on what it captures, so the screen gets the same
    // lambda instance across recompositions unless nav or the resources change.
    composable<Conversations> {
        val vm: ConversationListViewModel = viewModel(factory = graphViewModelFactory { g ->
            ConversationListViewModel(g.messages, g.syncService, g.revalidate, g.claims, g.claimRecipients)
        })
        // The resources are needed to turn a row's conversation into a display title when the Chat
        // route is built.
        val res = rememberGraph().resources
        val onOpenConversation =
            remember(nav, res) { { row: ConversationRow -> nav.navigate(row.toChatRoute(res)) } }
        val onNewMessage = remember(nav) { { nav.navigate(Contacts(ContactsPurpose.MESSAGE)) } }
        val onSearch = remember(nav) { { nav.navigate(Search) } }
        val onClaim = remember(nav) {
            { claim: PendingClaimRow -> nav.navigate(InviteSent(claim.claimId)) }
        }
        ConversationListScreen(
            viewModel = vm,
            onOpen = onOpenConversation,
            onNew = onNewMessage,
            onSearch = onSearch,
            onOpenClaim = onClaim,
        )
    }
    composable<Chat> {
        val route = it.toRoute<Chat>()
        val graph = rememberGraph()
        // With no user in the session, the view model gets an empty string as the own id. The last
        // argument defers the settlement refresh on the money service to whenever the view model
        // calls it.
        val vm: ChatViewModel = viewModel(factory = graphViewModelFactory { g ->
            ChatViewModel(route.conversationId, g.session.userId.orEmpty(), route.otherUserId, g.messages, g.actions,
                g.syncService, g.revalidate, { g.money.refreshSettlements() })
        })

        // Keyed on the conversation id, so focusChat runs once per opened conversation and again
        // only if this entry's route changes, not on every recomposition. Leaving the chat clears
        // the focus, unless another chat has taken it meanwhile.
        DisposableEffect(route.conversationId) {
            focusChat(focus, route)
            onDispose { focus.chat.compareAndSet(ChatId(route.conversationId), null) }
        }

        ChatScreen(
            title = route.title,
            otherUserId = route.otherUserId,
            viewModel = vm,
            onBack = { nav.popBackStack() },
            isGroup = route.isGroup,
            onOpenWho = when {
                // Group chats open the member list. Direct chats with a known counterparty open
                // that person's profile and pass the conversation id, so the profile shows it has
                // a conversation. Otherwise the screen gets null and no action. A chat opened from
                // Search always takes the null branch unless it is a group, because Search builds
                // Chat with an empty otherUserId.
                route.isGroup ->
                    remember(nav, route) { { nav.navigate(Members(route.conversationId, route.title)) } }
                route.otherUserId.isNotEmpty() ->
                    remember(nav, route) {
                        { nav.navigate(Person(route.otherUserId, route.title, route.conversationId)) }
                    }
                else -> null
            },
            // Direct chats pay the counterparty; group chats ask who to pay first.
            onPay = remember(route, nav) {
                {
                    if (route.isGroup) {
                        nav.navigate(PayWho(route.conversationId, route.title))
                    } else {
                        // otherUserId may be empty here, for example for a direct chat opened from
                        // Search, and Pay receives it as is.
                        nav.navigate(
                            Pay(route.conversationId, route.title, route.otherUserId),
                        )
                    }
                }
            },
            media = rememberMediaController(graph.mediaDownloader),
            composerMedia = rememberComposerMedia(
                graph.mediaStore,
                remember(vm) {
                    { kind, path, type, duration ->
                        vm.sendMedia(kind, path, type, duration)
                    }
                },
            ),
        )
    }
    // The member list view model is reused as the source of people to pay.
    composable<PayWho> {
        val route = it.toRoute<PayWho>()
        val vm: MembersViewModel = viewModel(factory = graphViewModelFactory { g ->
            MembersViewModel(route.conversationId, g.people, g.resources, g.session.userId.orEmpty())
        })
        // Picking someone opens Pay with that member's name and their user id, or an empty id if
        // they have none. popUpTo removes PayWho inclusively, so backing out of Pay returns to the
        // chat and not to the picker.
        PayWhoScreen(
            title = route.title,
            viewModel = vm,
            onBack = { nav.popBackStack() },
            onPick = remember(nav, route) {
                { person ->
                    nav.navigate(
                        Pay(route.conversationId, person.name, person.userId.orEmpty()),
                    ) { popUpTo<PayWho> { inclusive = true } }
                }
            },
        )
    }
    composable<Contacts> {
        val route = it.toRoute<Contacts>()
        // The device region and the session phone are passed to the view model for matching local
        // numbers. The region is null when the locale's country is not two letters.
        val vm: ContactsViewModel = viewModel(factory = graphViewModelFactory { g ->
            ContactsViewModel(g.people, g.resources, lookupRegion(), g.session.phone)
        })
        // The conversation the picker opened, or null until one is.
        val opened by vm.opened.collectAsStateWithLifecycle()
        val res = rememberGraph().resources
        // Keyed on opened, so the effect restarts each time the view model publishes a new
        // conversation. When the value is null it returns without navigating.
        LaunchedEffect(opened) {
            val conversation = opened ?: return@LaunchedEffect
            // Consumed first, so returning to the kept picker does not navigate again.
            vm.consumeOpened()
            // For MESSAGE the picker is replaced by the chat, so back goes to wherever the picker
            // was opened from. For PAY the picker stays under Pay, so back returns to it.
            nav.navigate(contactsDestination(route.purpose, conversation, res)) {
                if (route.purpose == ContactsPurpose.MESSAGE) popUpTo<Contacts> { inclusive = true }
            }
        }
        ContactsScreen(
            title = stringResource(
                when (route.purpose) {
                    // The title and the New group entry depend on the purpose. Only the messaging
                    // picker offers group creation.
                    ContactsPurpose.MESSAGE -> R.string.people_contacts_title
                    ContactsPurpose.PAY -> R.string.people_contacts_title_send
                },
            ),
            showNewGroup = route.purpose == ContactsPurpose.MESSAGE,
            viewModel = vm,
            onBack = { nav.popBackStack() },
            onNewGroup = remember(nav) { { nav.navigate(NewGroup) } },
            onInvite = remember(nav) {
                { person ->
                    // The invite replaces the picker on the back stack.
                    nav.navigate(Invite(person.handle, person.knownName)) {
                        popUpTo<Contacts> { inclusive = true }
                    }
                }
            },
        )
    }
    composable<NewGroup> {
        val vm: NewGroupViewModel = viewModel(factory = graphViewModelFactory { g ->
            NewGroupViewModel(g.people, g.resources, lookupRegion())
        })
        val created by vm.created.collectAsStateWithLifecycle()
        val res = rememberGraph().resources
        // The effect runs again whenever created changes, and it does nothing while the value is
        // null.
        LaunchedEffect(created) {
            val conversation = created ?: return@LaunchedEffect
            // Replace the group picker with the new conversation.
            nav.navigate(conversation.toChatRoute(res)) {
                // Removing NewGroup inclusively means back from the new chat skips the picker.
                popUpTo<NewGroup> { inclusive = true }
            }
        }
        NewGroupScreen(
            viewModel = vm,
            onBack = { nav.popBackStack() },
            onInvite = remember(nav) {
                // The invite is pushed on top, so backing out returns to NewGroup.
                { person ->
                    nav.navigate(Invite(person.handle, person.knownName))
                }
            },
        )
    }
    composable<Search> {
        // The user id is read through a lambda each time the view model asks, not captured once
        // when the view model is built.
        val vm: SearchViewModel = viewModel(factory = graphViewModelFactory { g -> SearchViewModel(g.people) { g.session.userId } })
        // Captured at the Composable call site: Compose's `stringResource`
        // has no non-Composable variant, so this can't be read from the
        // `onOpen` lambda below (a plain function, not a @Composable
        // scope) without this one call-site read first.
        val untitledConversation = stringResource(R.string.search_conversation_fallback)
        val graph = rememberGraph()
        // Search hits carry no counterparty, so the Chat route is built with an empty otherUserId.
        // When the view model has no title for the hit, the fallback string is used. The group
        // flag is the hit's kind compared with CONVERSATION_GROUP.
        SearchScreen(
            viewModel = vm,
            onBack = { nav.popBackStack() },
            onOpen = remember(nav, vm, untitledConversation, graph) {
                { hit ->
                    nav.navigate(
                        Chat(
                            conversationId = hit.conversationId,
                            title = vm.titleFor(hit) ?: untitledConversation,
                            otherUserId = "",
                            isGroup = hit.conversationKind == CONVERSATION_GROUP,
                        ),
                    )
                    // The shared revalidate object is signalled once the chat navigation has been
                    // issued.
                    graph.revalidate.signal()
                }
            },
        )
    }
    composable<Person> {
        val route = it.toRoute<Person>()
        val vm: PersonViewModel = viewModel(factory = graphViewModelFactory { g ->
            PersonViewModel(route.conversationId, route.userId, g.messages, g.actions)
        })
        // The own user id is empty when the session has none.
        PersonScreen(
            name = route.name,
            viewModel = vm,
            meId = rememberGraph().session.userId.orEmpty(),
            onBack = { nav.popBackStack() },
            onMessage = remember(nav) { { nav.popBackStack() } },
            onPay = remember(nav, route) {
                {
                    nav.navigate(
                        Pay(route.conversationId, route.name, route.userId),
                    )
                }
            },
            hasConversation = route.conversationId.isNotEmpty(),
        )
    }
    composable<Members> {
        val route = it.toRoute<Members>()
        // Unlike the PayWho entry, this view model also receives the lookup region.
        val vm: MembersViewModel = viewModel(factory = graphViewModelFactory { g ->
            MembersViewModel(route.conversationId, g.people, g.resources, g.session.userId.orEmpty(), lookupRegion())
        })
        MembersScreen(
            title = route.title,
            myPhone = rememberGraph().session.phone.orEmpty(),
            viewModel = vm,
            onBack = { nav.popBackStack() },
            onInvite = remember(nav) {
                { person -> nav.navigate(Invite(person.handle, person.knownName)) }
            },
        )
    }
}

/**
 * A null counterparty becomes an empty string. For a direct conversation, that leaves the chat's
 * who-action null.
 */
fun ConversationEntity.toChatRoute(res: Resources): Chat =
    Chat(
        conversationId = id,
        title = displayTitle(res),
        otherUserId = counterpartyId.orEmpty(),
        isGroup = isGroup,
    )

/**
 * This delegates to the row's wrapped conversation, so list rows and plain entities produce
 * identical routes.
 */
fun ConversationRow.toChatRoute(res: Resources): Chat =
    conversation.toChatRoute(res)

/**
 * The return type is Any because the two branches yield unrelated route types, and the caller
 * hands either one straight to navigate.
 */
fun contactsDestination(
    purpose: ContactsPurpose,
    conversation: ConversationEntity,
    res: Resources,
): Any = when (purpose) {
    ContactsPurpose.MESSAGE -> conversation.toChatRoute(res)
    // The Pay route takes its title from the same displayTitle the chat would use, and an empty
    // payee id when the conversation has no counterparty.
    ContactsPurpose.PAY ->
        Pay(conversation.id, conversation.displayTitle(res), conversation.counterpartyId.orEmpty())
}

/** The phone's region for looking up local numbers, when it is a two-letter country code. */
private fun lookupRegion(): String? = Locale.getDefault().country.takeIf { it.length == 2 }
