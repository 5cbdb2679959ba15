/*
 * Renders the receive-money screen. The member's phone number is always shown, and a toggle
 * reveals either a pending note or a card holding a QR code, the address text and a copy button.
 * The only local state is the disclosure flag. It is held with remember, so it survives
 * recomposition but starts hidden again whenever the screen re-enters composition. Copying writes
 * the address to the clipboard, then shows a snackbar through the host passed to KitScreen,
 * launched in a scope tied to this composition.
 */
package org.brametia.africa.ui.money

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

import org.brametia.africa.R
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitButtonKind
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.QrCode
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.kitCard
import org.brametia.africa.ui.kit.tag

/**
 * Receive — shows the member's money number and, behind a disclosure link,
 * the network address with a QR of it and a copy button.
 * When [tronAddress] is blank, a pending note is shown instead of the address.
 */
@Composable
fun ReceiveScreen(
    phone: String,
    tronAddress: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The network address stays hidden until the member taps the disclosure link.
    var networkDisclosed by remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current
    // Remembered so the same host instance is handed to KitScreen and used by the copy handler on
    // every recomposition.
    val snackbars = remember { SnackbarHostState() }
    // showSnackbar is a suspend function, so the click handler needs this scope. It is cancelled
    // when the screen leaves composition, which ends any snackbar still showing.
    val scope = rememberCoroutineScope()
    // Resolved here because stringResource can only run during composition, not inside the onClick
    // lambda where the message is used.
    val networkCopied = stringResource(R.string.money_network_copied)

    KitScreen(
        modifier = modifier,
        snackbars = snackbars,
        spacing = KitSpace.row,
        scrollable = false,
        topBar = {
            KitAppBar(
                title = stringResource(R.string.money_receive_title),
                onBack = onBack,
            )
        },
    ) {
        Text(
            stringResource(R.string.money_receive_lead),
            style = MaterialTheme.typography.bodyMedium,
        )
        // The phone value is displayed exactly as passed in, with no formatting applied here.
        Text(
            phone,
            modifier = Modifier.tag("receive-phone"),
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            stringResource(R.string.money_receive_number_note),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // Each tap flips the flag, so a second tap hides whatever branch below was revealed.
        TextButton(
            onClick = { networkDisclosed = !networkDisclosed },
            modifier = Modifier.tag("receive-network-disclosure"),
        ) { Text(stringResource(R.string.money_network_disclosure_toggle)) }
        // isBlank treats empty and whitespace-only text as missing. For example, "  " shows this
        // pending note rather than an empty QR code.
        if (networkDisclosed && tronAddress.isBlank()) {
            Text(
                stringResource(R.string.money_network_address_pending),
                modifier = Modifier.tag("receive-network-pending"),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The two conditions are mutually exclusive, so at most one branch renders. When the flag
        // is false, neither does.
        if (networkDisclosed && !tronAddress.isBlank()) {
            Text(stringResource(R.string.money_network_tell_them), style = MaterialTheme.typography.bodySmall)
            // The card's own container colour is transparent, so its look comes from the kitCard
            // modifier instead.
            Card(
                modifier = Modifier.fillMaxWidth().kitCard(),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent),
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The QR encodes the raw address string, the same value shown in text and
                    // copied below, so all three always match.
                    QrCode(
                        payload = tronAddress,
                        contentDescription = stringResource(R.string.money_network_qr_description),
                        tag = "receive-network-qr",
                    )
                    Text(
                        tronAddress,
                        modifier = Modifier.tag("receive-network-address"),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The handler captures the address from the current composition. It copies
                        // first, then launches the snackbar, so the message only appears after the
                        // clipboard write has been made.
                        KitButton(
                            text = stringResource(R.string.money_network_copy),
                            kind = KitButtonKind.Secondary,
                            onClick = {
                                clipboard.setText(AnnotatedString(tronAddress))
                                scope.launch { snackbars.showSnackbar(networkCopied) }
                            },
                            fillWidth = false,
                            tag = "receive-network-copy",
                        )
                    }
                }
            }
            // This note sits inside the address branch, so it appears only when an address is
            // present and disclosed.
            Text(
                stringResource(R.string.money_network_same_balance),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
