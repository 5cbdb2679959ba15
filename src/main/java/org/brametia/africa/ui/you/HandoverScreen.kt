/*
 * Renders the number-handover flow as one screen whose body is chosen from the view model's state.
 * HandoverScreen holds no data of its own: it takes a State and a busy flag, hands each state to
 * one private composable, and sends user actions back out through the callbacks. Every action
 * control in those composables checks busy, so none fires while the caller reports work in
 * progress. Gutter and ErrorLine give the states a shared padded column and a common error line.
 * Only PathA keeps local state, the code being typed.
 */
package org.brametia.africa.ui.you

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.brametia.africa.R
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitAvatarIcon
import org.brametia.africa.ui.kit.KitAvatarSize
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitButtonKind
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitQLine
import org.brametia.africa.ui.kit.KitRadius
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSettingsRow
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTextField
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.tag

/**
 * The handover screen for moving a number to this phone: choosing a path, entering the
 * code sent to the old number, the seven-day window, and the targeted, unavailable and
 * completed outcomes.
 */
@Composable
fun HandoverScreen(
    state: HandoverViewModel.State,
    busy: Boolean,
    onOldPhone: (String) -> Unit,
    onPath: (String) -> Unit,
    onCode: (String) -> Unit,
    onComplete: () -> Unit,
    onCancel: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The back action goes to the app bar without a busy check, so it stays live while busy. This
    // is also the only way out of the PathBUnavailable and Completed states.
    KitScreen(
        modifier = modifier,
        topBar = {
            KitAppBar(
                title = stringResource(R.string.you_handover_title),
                onBack = onBack,
            )
        },
        scrollable = false,
        spacing = KitSpace.tight,
    ) {
        // One branch per state chooses the body. Each state carries its own data and error, while
        // busy and the callbacks are passed down unchanged.
        when (state) {
            is HandoverViewModel.State.Loading ->
                Gutter {
                    // Loading shows only a faint status line and no controls, so nothing can be
                    // triggered until the state changes.
                    Text(
                        text = stringResource(R.string.you_handover_checking),
                        modifier = Modifier.fillMaxWidth(),
                        color = Kit.colors.inkFaint,
                        fontSize = 13.sp,
                    )
                }

            is HandoverViewModel.State.Choosing ->
                Choosing(state, busy, onOldPhone, onPath)

            is HandoverViewModel.State.AwaitingOldNumber ->
                PathA(state, busy, onCode, onCancel)

            is HandoverViewModel.State.Window ->
                Window(state, busy, onComplete, onCancel)

            is HandoverViewModel.State.Targeted ->
                Targeted(state, busy, onCancel)

            is HandoverViewModel.State.PathBUnavailable ->
                PathBOff()

            is HandoverViewModel.State.Completed ->
                Completed()
        }
    }
}

/**
 * Collects the old number and the path choice. The phone field is controlled: its value comes from
 * state.oldPhone and every keystroke goes to onOldPhone, so typed text appears only after the
 * caller puts it back into state. onPath receives just the path constant, not the number.
 */
@Composable
private fun Choosing(
    state: HandoverViewModel.State.Choosing,
    busy: Boolean,
    onOldPhone: (String) -> Unit,
    onPath: (String) -> Unit,
) {
    Gutter {
        Text(
            text = stringResource(R.string.you_handover_choosing_heading),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = stringResource(R.string.you_handover_choosing_body),
            color = Kit.colors.inkFaint,
            fontSize = 13.sp,
            lineHeight = 19.sp,
        )
        KitTextField(
            value = state.oldPhone,
            onValueChange = onOldPhone,
            label = stringResource(R.string.you_handover_old_number_label),
            enabled = !busy,
            keyboardType = KeyboardType.Phone,
            tag = "handover-old-phone",
        )
        // error is a string resource id. The line is shown only when it is non-null.
        state.error?.let { ErrorLine(it) }
    }

    // This label sits outside Gutter and applies its own horizontal gutter padding, so it lines up
    // with the column above it.
    Text(
        text = stringResource(R.string.you_handover_question),
        modifier = Modifier.padding(horizontal = KitSpace.gutter, vertical = 2.dp),
        color = Kit.colors.inkFaint,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )

    // The row is given no enabled flag, so busy is checked inside the click lambda. A tap while
    // busy does nothing.
    KitSettingsRow(
        title = stringResource(R.string.you_handover_path_a_title),
        subtitle = stringResource(R.string.you_handover_path_a_subtitle),
        icon = KitIcons.phone,
        onClick = { if (!busy) onPath(HandoverViewModel.PATH_A) },
        tag = "handover-path-a",
    )

    KitSettingsRow(
        title = stringResource(R.string.you_handover_path_b_title),
        subtitle = stringResource(R.string.you_handover_path_b_subtitle),
        icon = KitIcons.people,
        onClick = { if (!busy) onPath(HandoverViewModel.PATH_B) },
        tag = "handover-path-b",
    )
}

/**
 * Asks for the code sent to the old number. The code lives in remember rather than in state. It
 * survives recomposition but is reset to empty whenever this composable leaves and re-enters
 * composition, for example when the state moves away and back.
 */
@Composable
private fun PathA(
    state: HandoverViewModel.State.AwaitingOldNumber,
    busy: Boolean,
    onCode: (String) -> Unit,
    onCancel: () -> Unit,
) {
    var code by remember { mutableStateOf("") }

    Gutter {
        Text(
            text = stringResource(R.string.you_handover_check_old_phone),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = stringResource(R.string.you_handover_code_sent),
            color = Kit.colors.inkFaint,
            fontSize = 13.sp,
            lineHeight = 19.sp,
        )
        // For example, pasting "12-34 5678 90" keeps the digits "1234567890", and take(8) then
        // leaves "12345678".
        KitTextField(
            value = code,
            // Digits only, at most eight.
            onValueChange = { code = it.filter(Char::isDigit).take(8) },
            label = stringResource(R.string.you_handover_code_label),
            enabled = !busy,
            keyboardType = KeyboardType.NumberPassword,
            tag = "handover-code",
        )
        state.error?.let { ErrorLine(it) }
        // Because only digits survive the filter, one digit is enough to enable the button. No
        // minimum length is checked here, and onCode receives the local string exactly as held.
        KitButton(
            text = stringResource(R.string.you_handover_move_button),
            enabled = !busy && code.isNotBlank(),
            onClick = { onCode(code) },
            tag = "handover-submit-code",
        )
        KitPanel(legal = stringResource(R.string.you_handover_path_a_panel_legal))
        // PathA and Window both tag their stop button "handover-cancel". Only one state renders at
        // a time, so the tag matches a single node.
        KitButton(
            text = stringResource(R.string.you_handover_stop_button),
            kind = KitButtonKind.Secondary,
            enabled = !busy,
            onClick = onCancel,
            tag = "handover-cancel",
        )
    }
}

/**
 * Shows the waiting window for the handover. All of its lines and the finish button's rule are
 * read from state.handover.
 */
@Composable
private fun Window(
    state: HandoverViewModel.State.Window,
    busy: Boolean,
    onComplete: () -> Unit,
    onCancel: () -> Unit,
) {
    // handover is read once so that every line below reflects the same snapshot of the state.
    val handover = state.handover

    // Clock and heading above the window's status lines.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = KitSpace.gutter, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        KitAvatarIcon(
            icon = KitIcons.clock,
            size = KitAvatarSize.Big,
        )
        Text(
            text = stringResource(R.string.you_handover_seven_days),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    Column(
        modifier = Modifier
            .padding(horizontal = KitSpace.gutter)
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(KitRadius.card))
            .padding(horizontal = 13.dp, vertical = 6.dp)
            .tag("handover-window"),
    ) {
        // A null colour leaves the line in its default colour. Only a frozen outbound state is
        // flagged as a warning.
        KitQLine(
            label = stringResource(R.string.you_handover_window_sending_label),
            value = stringResource(
                if (handover.outboundFrozen) R.string.you_handover_window_sending_frozen
                else R.string.you_handover_window_sending_ok,
            ),
            valueColor = if (handover.outboundFrozen) Kit.colors.warning else null,
        )
        KitQLine(
            label = stringResource(R.string.you_handover_window_messages_label),
            value = stringResource(R.string.you_handover_window_messages_value),
        )
        // attestationsRequired is passed as a format argument into the string resource.
        KitQLine(
            label = stringResource(R.string.you_handover_window_required_label),
            value = stringResource(
                R.string.you_handover_window_required_value,
                handover.attestationsRequired,
            ),
        )
        // This uses the same >= test as the finish button. For example, 2 of 3 shows in warning
        // colour, while 3 of 3, or 4 of 3, shows as positive.
        KitQLine(
            label = stringResource(R.string.you_handover_window_confirmed_label),
            value = stringResource(
                R.string.you_handover_window_confirmed_value,
                handover.attestations,
                handover.attestationsRequired,
            ),
            valueColor = if (handover.attestations >= handover.attestationsRequired) Kit.colors.positive
                   else Kit.colors.warning,
        )
        // Like the sending line, a false value keeps the default colour instead of being flagged.
        KitQLine(
            label = stringResource(R.string.you_handover_window_elapsed_label),
            value = stringResource(
                if (handover.windowElapsed) R.string.you_handover_window_elapsed_yes
                else R.string.you_handover_window_elapsed_no,
            ),
            valueColor = if (handover.windowElapsed) Kit.colors.positive else null,
        )
    }

    // Errors here appear below the status card, just above the finish button.
    Gutter {
        state.error?.let { ErrorLine(it) }
        // For example, with windowElapsed true, 2 attestations and 3 required, the button stays
        // disabled. Once a third attestation arrives and busy is false, it enables.
        KitButton(
            text = stringResource(R.string.you_handover_finish_button),
            // Enabled only once the window has elapsed and enough attestations are in.
            enabled = !busy &&
                handover.windowElapsed &&
                handover.attestations >= handover.attestationsRequired,
            onClick = onComplete,
            tag = "handover-complete",
        )
        KitPanel(legal = stringResource(R.string.you_handover_window_panel_plain))
        KitButton(
            text = stringResource(R.string.you_handover_stop_button),
            kind = KitButtonKind.Secondary,
            enabled = !busy,
            onClick = onCancel,
            tag = "handover-cancel",
        )
    }
}

/**
 * Shown when the handover is marked as targeted. The only action offered is to stop it, and the
 * body text switches to its frozen variant when outboundFrozen is set.
 */
@Composable
private fun Targeted(
    state: HandoverViewModel.State.Targeted,
    busy: Boolean,
    onCancel: () -> Unit,
) {
    Gutter {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // accent is set here and not on the Window clock, which sets this icon apart from the
            // neutral one.
            KitAvatarIcon(
                icon = KitIcons.shield,
                size = KitAvatarSize.Big,
                accent = true,
            )
            Text(
                text = stringResource(R.string.you_handover_targeted_heading),
                modifier = Modifier.tag("handover-targeted"),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Text(
                text = stringResource(
                    if (state.handover.outboundFrozen) R.string.you_handover_targeted_frozen
                    else R.string.you_handover_targeted_body,
                ),
                color = Kit.colors.inkFaint,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 19.sp,
            )
        }
        // Unlike the stop buttons in PathA and Window, this one uses the primary style and its own
        // tag, "handover-stop", while still calling the same onCancel.
        KitButton(
            text = stringResource(R.string.you_handover_stop_it_button),
            enabled = !busy,
            onClick = onCancel,
            tag = "handover-stop",
        )
    }
}

/**
 * A static notice with no actions, shown when the second path cannot be used.
 */
@Composable
private fun PathBOff() {
    Gutter {
        KitPanel(
            plain = stringResource(R.string.you_handover_path_b_off_heading),
            legal = stringResource(R.string.you_handover_path_b_off),
        )
    }
}

/**
 * A static notice with no actions, shown once the move has finished.
 */
@Composable
private fun Completed() {
    Gutter {
        KitPanel(
            plain = stringResource(R.string.you_handover_done_heading),
            legal = stringResource(R.string.you_handover_done_body),
        )
    }
}

/**
 * Supplies the shared column, full width with gutter padding and tight spacing. Content runs in
 * ColumnScope so that children can use column modifiers.
 */
@Composable
private fun Gutter(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = KitSpace.gutter),
        verticalArrangement = Arrangement.spacedBy(KitSpace.tight),
        content = content,
    )
}

/**
 * Takes a string resource id rather than text, so every state.error passed here must hold an
 * R.string id. The fixed tag lets one lookup find the error on any state.
 */
@Composable
private fun ErrorLine(text: Int) {
    Text(
        text = stringResource(text),
        modifier = Modifier.fillMaxWidth().tag("handover-error"),
        color = Kit.colors.failed,
        fontSize = 13.sp,
        lineHeight = 19.sp,
    )
}
