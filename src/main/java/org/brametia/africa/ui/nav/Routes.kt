package org.brametia.africa.ui.nav

import org.brametia.africa.ui.kit.KitTab

/** Map a current back-stack-entry route onto its bottom-nav [KitTab].
 *  Matches by SUFFIX, not identity, so fully-qualified route names
 *  (`org.brametia.africa.ui.nav.Conversations`) still map to their tab.
 *  Returns `null` for a null route or any non-tab route. */
fun tabFor(route: String?): KitTab? = when {
    route == null -> null
    // Any other route whose name ends in one of these words would also select that tab.
    route.endsWith("Conversations") -> KitTab.Chats
    route.endsWith("Money")         -> KitTab.Balance
    route.endsWith("Points")        -> KitTab.Points
    route.endsWith("You")           -> KitTab.You
    else                            -> null
}

/** The single place a tab maps to its nav destination. */
fun destinationFor(tab: KitTab): Any = when (tab) {
    // Each object's name ends with the suffix tabFor checks, so tab and route map both ways.
    KitTab.Chats   -> Conversations
    KitTab.Balance -> Money
    KitTab.Points  -> Points
    KitTab.You     -> You
}
