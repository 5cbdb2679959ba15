/*
 * Renders a two-step sign-up form from the setup view model's flows: phone number and language
 * first, then the sent code and a display name. Edits go back through the view model's handlers
 * (onPhone, onLanguage, onName, requestCode, verify, backToPhone). The fields then redraw from its
 * flows, so the view model holds the phone, name and language, and the screen holds only the typed
 * code. A local phone-format check decides whether the send button is enabled. Errors arrive as
 * string resource ids and show under either step, and reaching Done fires the sign-in callback
 * from an effect.
 */
package org.brametia.africa.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.brametia.africa.BuildConfig
import org.brametia.africa.R
import org.brametia.africa.core.AppLocale
import org.brametia.africa.core.findActivity
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitButton
import org.brametia.africa.ui.kit.KitChipOption
import org.brametia.africa.ui.kit.KitChipsWrap
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.KitTextField
import org.brametia.africa.ui.kit.LockScreenRequiredBanner
import org.brametia.africa.ui.money.openScreenLockSettings

/**
 * The pattern is anchored at both ends: a plus, one digit from 1 to 9, then 7 to 14 more digits.
 * For example "+27821234567" (11 digits) matches, while "+0821234567" (leading zero) and
 * "27821234567" (no plus) do not.
 */
private val E164_PHONE = Regex("^\\+[1-9]\\d{7,14}$")

/** Whether [phone] is E.164-shaped: `+`, a non-zero first digit, and 8 to 15
 *  digits in total. Surrounding whitespace is ignored. */
fun isDialablePhone(phone: String): Boolean =
    E164_PHONE.matches(phone.trim())

/**
 * Sign-up screen: phone number and primary language, then the sent code and a
 * display name. Pure UI over [SetupViewModel]; calls [onSignedIn] once the
 * state reaches [SetupViewModel.State.Done].
 */
@Composable
fun SetupScreen(
    viewModel: SetupViewModel,
    onSignedIn: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each flow is collected only while the lifecycle is at least STARTED, and each one triggers
    // its own recomposition when it changes.
    val setup by viewModel.state.collectAsStateWithLifecycle()
    val error by viewModel.error.collectAsStateWithLifecycle()
    val busy by viewModel.busy.collectAsStateWithLifecycle()
    val language by viewModel.language.collectAsStateWithLifecycle()
    // The context is read during composition because the click lambdas below cannot read a
    // CompositionLocal. It is used to apply the locale and to open the screen-lock settings.
    val context = LocalContext.current
    val name by viewModel.name.collectAsStateWithLifecycle()
    val phone by viewModel.phone.collectAsStateWithLifecycle()
    val lockRequired by viewModel.lockScreenRequired.collectAsStateWithLifecycle()

    // The effect is keyed on the state, so it restarts only when the state changes. onSignedIn
    // runs once each time the state becomes Done, not on every recomposition.
    LaunchedEffect(setup) {
        if (setup is SetupViewModel.State.Done) onSignedIn()
    }

    // The gutter is turned off here because the inner Column adds the horizontal gutter itself.
    KitScreen(
        modifier = modifier,
        gutter = false,
        spacing = KitSpace.row,
        contentPadding = PaddingValues(top = 60.dp, bottom = 22.dp),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = KitSpace.gutter),
            verticalArrangement = Arrangement.spacedBy(KitSpace.row),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                stringResource(R.string.auth_setup_heading),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                stringResource(R.string.auth_setup_intro),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // Shown while the device has no screen lock, with a shortcut to the settings.
            if (lockRequired) {
                // The fixed tags let UI tests find the banner and its action.
                LockScreenRequiredBanner(
                    onSetScreenLock = { openScreenLockSettings(context) },
                    bannerTag = "setup-lock-required",
                    actionTag = "setup-lock-action",
                )
            }

            // The state is copied into a local val because a delegated property cannot be
            // smart-cast. This lets the branches read current.phone and current.debugCode.
            when (val current = setup) {
                is SetupViewModel.State.EnteringPhone -> {
                    // The phone value comes from the view model, so a number typed here is still
                    // present after backToPhone returns to this step.
                    KitTextField(
                        value = phone,
                        onValueChange = viewModel::onPhone,
                        label = stringResource(R.string.auth_setup_phone_label),
                        placeholder = stringResource(R.string.auth_setup_phone_placeholder),
                        keyboardType = KeyboardType.Phone,
                        tag = "phone",
                    )
                    // Primary language picked up front as chips; the app locale switches
                    // as soon as one is chosen.
                    Text(
                        stringResource(R.string.auth_setup_language_label),
                        color = Kit.colors.inkFaint,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Chip keys are the locale codes and the labels are the endonyms. The
                    // highlighted chip follows the view model's language flow. On selection, the
                    // view model records the code first, and then the locale is applied to the
                    // activity.
                    KitChipsWrap(
                        options = AppLocale.SUPPORTED.map { KitChipOption(it.code, it.endonym) },
                        selectedKey = language,
                        onSelect = { code ->
                            viewModel.onLanguage(code)
                            AppLocale.apply(context.findActivity(), code)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        tagPrefix = "setup-language",
                    )
                    Text(
                        stringResource(R.string.auth_setup_language_note),
                        color = Kit.colors.inkFaint,
                        fontSize = 12.sp,
                        lineHeight = 17.sp,
                    )
                    // The button needs both that no request is running and that the phone passes
                    // the E.164 check. For example, "+2782" has only 4 digits, so the button stays
                    // disabled. The phone is passed exactly as held, not trimmed.
                    KitButton(
                        text = stringResource(R.string.auth_setup_send_code),
                        onClick = { viewModel.requestCode(phone) },
                        enabled = !busy && isDialablePhone(phone),
                        tag = "submit",
                    )
                }

                is SetupViewModel.State.EnteringCode -> {
                    Text(
                        stringResource(R.string.auth_setup_sent_to, current.phone),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The code is kept with plain remember inside this branch. It is cleared
                    // whenever the screen leaves the EnteringCode state, and it is not saved if
                    // the activity is recreated.
                    var code by remember { mutableStateOf("") }
                    KitTextField(
                        value = code,
                        onValueChange = { code = it },
                        label = stringResource(R.string.auth_setup_code_label),
                        keyboardType = KeyboardType.NumberPassword,
                        tag = "code",
                    )
                    // Debug builds only: show the code the state carries, so sign-in works
                    // without receiving it.
                    if (BuildConfig.DEBUG && current.debugCode != null) {
                        // The code is inserted as a format argument into the debug string
                        // resource.
                        Text(
                            stringResource(R.string.auth_setup_debug_code, current.debugCode),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // A display name is required before continuing.
                    KitTextField(
                        value = name,
                        onValueChange = viewModel::onName,
                        label = stringResource(R.string.auth_setup_name_label),
                        placeholder = stringResource(R.string.auth_setup_name_placeholder),
                        tag = "setup-name",
                    )
                    // Note under the name field, worded differently for a blank and a filled name.
                    Text(
                        if (name.isBlank()) stringResource(R.string.auth_setup_name_note_blank)
                        else stringResource(R.string.auth_setup_name_note_filled, name),
                        color = Kit.colors.inkFaint,
                        fontSize = 12.sp,
                        lineHeight = 17.sp,
                    )
                    // Only the typed code is passed to verify; the name reaches the view model
                    // through onName. The button stays disabled while busy, or while either field
                    // is blank or whitespace only.
                    KitButton(
                        text = stringResource(R.string.auth_setup_continue),
                        onClick = { viewModel.verify(code) },
                        enabled = !busy && code.isNotBlank() && name.isNotBlank(),
                        tag = "submit",
                    )
                    // This returns to the phone step through the view model. Because the branch
                    // changes, the typed code is dropped.
                    TextButton(onClick = viewModel::backToPhone) {
                        Text(stringResource(R.string.auth_setup_different_number))
                    }
                }

                // Done draws no form; the switch away from this screen happens in the
                // LaunchedEffect above.
                SetupViewModel.State.Done -> Unit
            }

            // The error is a string resource id and shows under whichever step is current. When it
            // is null, nothing is drawn.
            error?.let {
                Text(
                    stringResource(it),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
