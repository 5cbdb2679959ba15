package org.brametia.africa.ui.chat

import android.content.res.Resources
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import org.brametia.africa.R
import org.brametia.africa.data.local.MessageEntity
import org.brametia.africa.data.local.MessageKind
import org.brametia.africa.data.local.SendState
import org.brametia.africa.data.repo.settlementIn
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitIcons
import org.brametia.africa.ui.kit.KitRadius
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.kitCard
import org.brametia.africa.ui.kit.tag
import org.brametia.africa.ui.money.formatBaseUnits
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The bubble's maximum width. */
private val BUBBLE_MAX = 300.dp

/**
 * One message in the chat. Only the author's own text bubbles take the accent fill.
 *
 * Rendering follows `kind`:
 * - payment -> an amount card that names the direction ("You sent" / "You received") and shows a settlement line derived from `meta`;
 * - text -> a shaped bubble with the message body;
 * - image / voice -> a shaped bubble with the media content.
 *
 * Every bubble ends in a footer with its timestamp and, on the author's own bubbles, its status. [media] holds each media bubble's fetch and playback state.
 */
@Composable
fun MessageBubble(
    message: MessageEntity,
    mine: Boolean,
    onRetry: (MessageEntity) -> Unit = {},
    modifier: Modifier = Modifier,
    media: MediaController = rememberMediaController(),
) {
    val status = statusOf(message)
    // A payment is never accented, even when it is the author's own. Its card and footer always
    // use the theme ink.
    val accented = accentFilled(message.kind, mine)
    val ink = if (accented) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onBackground
    // The faint ink on the accent fill is the accent's own foreground at 70% alpha, so it stays
    // readable on the primary colour.
    val inkFaint = if (accented) MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.7f) else Kit.colors.inkFaint

    Row(
        modifier
            .fillMaxWidth()
            .padding(horizontal = KitSpace.gutter, vertical = 3.dp),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        when (message.kind) {
            // A payment is a card, not a text bubble: the card, then the status footer.
            MessageKind.PAYMENT -> {
                Column(
                    Modifier.widthIn(max = BUBBLE_MAX),
                    horizontalAlignment = if (mine) Alignment.End else Alignment.Start,
                    verticalArrangement = Arrangement.Top,
                ) {
                    PaymentCard(message, mine)
                    // The footer sits outside the card, so a payment's status and Retry appear
                    // under the card rather than inside it.
                    BubbleFooter(message, mine, status, inkFaint, onRetry)
                }
            }

            // Text, image and voice all sit in a shaped bubble; the content varies. The bubble is the theme surface, except the author's own text, which takes the accent.
            MessageKind.TEXT, MessageKind.IMAGE, MessageKind.VOICE -> {
                val fill = if (accented) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
                Column(
                    Modifier
                        .widthIn(max = BUBBLE_MAX)
                        .background(fill, bubbleShape(mine))
                        .tag("bubble")
                        .padding(horizontal = 16.dp, vertical = 11.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Only IMAGE and VOICE reach `else` in this branch.
                    when (message.kind) {
                        MessageKind.TEXT -> Text(
                            text = message.body.orEmpty(),
                            color = ink,
                            style = MaterialTheme.typography.bodyLarge,
                        )

                        else -> MediaContent(message, media, inkFaint)
                    }
                    BubbleFooter(message, mine, status, inkFaint, onRetry)
                }
            }
        }
    }
}

/**
 * The media body inside an image or voice bubble: it asks [media] to make the media local, then renders the photo or the voice player.
 *
 * With neither a local path nor a media id, a footnote naming the missing kind is shown instead.
 */
@Composable
private fun MediaContent(
    message: MessageEntity,
    media: MediaController,
    inkFaint: Color,
) {
    // The fetch restarts whenever the id, local path or media id changes. The coroutine from the
    // earlier keys is cancelled first.
    LaunchedEffect(message.id, message.mediaLocalPath, message.mediaId) {
        media.ensureLocal(message)
    }
    // The check reads the controller's state, not the row, so a path the controller has already
    // fetched counts even if the row has none yet.
    val state = media.stateOf(message)
    // Nothing can be opened: no local path and no media id to fetch.
    if (state.localPath == null && state.mediaId == null) {
        // Only IMAGE and VOICE reach this function, so the label is never null here; the empty
        // fallback covers the nullable type.
        val hint = unsupportedLabel(message.kind)?.let { stringResource(it) }.orEmpty()
        Text(
            text = hint,
            modifier = Modifier.tag("unsupported-message"),
            color = inkFaint,
            style = MaterialTheme.typography.bodyMedium,
        )
        return
    }
    // The caller sends only IMAGE or VOICE, so `else` is the voice case.
    when (message.kind) {
        MessageKind.IMAGE -> ImageBubble(
            state,
            { media.tapPhoto(message) },
        )

        else -> VoiceBubble(
            state,
            // One shared player: only the bubble whose id the controller holds is playing.
            media.playingId == message.id,
            { media.playPause(message) },
        )
    }
}

/** Whether a bubble takes the accent fill: the author's own text only. */
fun accentFilled(
    kind: MessageKind,
    mine: Boolean,
): Boolean = mine && kind == MessageKind.TEXT

/** The bubble's shape - rounded corners with a tighter bottom corner on the sender's side. */
private fun bubbleShape(mine: Boolean) =
    if (mine) {
        // The corners are given as top-start, top-end, bottom-end, bottom-start. Here the
        // bottom-end corner is the tight one.
        RoundedCornerShape(KitRadius.bubble, KitRadius.bubble, 6.dp, KitRadius.bubble)
    } else {
        // Here it is the bottom-start corner, the side a received bubble comes from.
        RoundedCornerShape(KitRadius.bubble, KitRadius.bubble, KitRadius.bubble, 6.dp)
    }

/**
 * The under-bubble footer: the timestamp and, on the author's own bubbles, the status label. A failed bubble also gets an inline Retry, wired to [onRetry].
 */
@Composable
private fun BubbleFooter(
    message: MessageEntity,
    mine: Boolean,
    status: BubbleStatus,
    inkFaint: Color,
    onRetry: (MessageEntity) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The server time is preferred once the server has stamped the row. Until then the client's
    // own time is shown.
    val time = bubbleTime(message.createdAtServer ?: message.createdAtClient)
    // A received bubble never shows a status or Retry, even if its row is failed.
    if (!mine) {
        // A received bubble carries only the timestamp.
        if (time.isNotEmpty()) {
            Text(
                text = time,
                modifier = modifier.padding(top = 4.dp).tag("time"),
                color = inkFaint,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        return
    }
    // spacedBy with End packs the time, status and Retry against the trailing edge with 6 dp
    // between them.
    Row(
        modifier.fillMaxWidth().padding(top = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (time.isNotEmpty()) {
            Text(
                text = time,
                color = inkFaint,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.tag("time"),
            )
        }
        // The status is always named in words; a failed one also takes the failure ink.
        Text(
            text = stringResource(statusLabel(status)),
            modifier = Modifier.tag("status:${status.name}"),
            color = if (status == BubbleStatus.FAILED) Kit.colors.failed else inkFaint,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.labelSmall,
        )
        // Retry follows the derived status, so a payment whose settlement is "failed" also offers
        // Retry.
        if (status == BubbleStatus.FAILED) {
            TextButton(
                onClick = { onRetry(message) },
                modifier = Modifier.tag("retry"),
            ) { Text(stringResource(R.string.chat_bubble_retry)) }
        }
    }
}

/** The status of a bubble, derived from the row alone. */
fun statusOf(message: MessageEntity): BubbleStatus {
    // A payment's status follows its settlement, not its SendState.
    if (message.kind == MessageKind.PAYMENT) {
        // Only "confirmed" and "failed" are final verdicts. Null, a missing `meta` or any other
        // settlement string shows as SENDING.
        return when (settlementOf(message)) {
            "confirmed" -> BubbleStatus.SENT
            "failed" -> BubbleStatus.FAILED
            else -> BubbleStatus.SENDING
        }
    }
    // This `when` returns a value, so it must cover every SendState. A new state will not compile
    // until it is mapped here.
    return when (message.state) {
        SendState.SENDING -> BubbleStatus.SENDING
        SendState.QUEUED -> BubbleStatus.QUEUED
        SendState.SENT -> BubbleStatus.SENT
        SendState.FAILED_PERMANENT -> BubbleStatus.FAILED
    }
}

/** The `settlement` value in a payment's `meta`. */
fun settlementOf(message: MessageEntity): String? = settlementIn(message.meta)

/** The footnote for media that cannot be shown; none for kinds without media. */
private fun unsupportedLabel(kind: MessageKind): Int? =
    when (kind) {
        MessageKind.PAYMENT, MessageKind.TEXT -> null
        MessageKind.IMAGE -> R.string.chat_bubble_photo_missing
        MessageKind.VOICE -> R.string.chat_bubble_voice_missing
    }

/**
 * The amount card for a payment: the direction ("You sent" / "You received"), the amount, an optional note and the settlement line.
 */
@Composable
fun PaymentCard(
    message: MessageEntity,
    mine: Boolean,
) {
    val settlement = settlementOf(message)
    // Only a failed settlement earns the error ink; every other line is a neutral label.
    val settlementInk = if (settlement == "failed") Kit.colors.failed else Kit.colors.inkFaint
    // A blank body counts as no note, so only whitespace adds no row.
    val note = message.body?.takeIf { it.isNotBlank() }

    // The amount: bold, with tabular figures so runs of amounts align.
    val amountStyle = MaterialTheme.typography.headlineLarge.copy(fontWeight = FontWeight.Bold, fontFeatureSettings = "tnum")
    Column(
        Modifier.widthIn(max = BUBBLE_MAX).kitCard(bubbleShape(mine)).tag("payment-line").padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(if (mine) R.string.chat_payment_you_sent else R.string.chat_payment_you_received),
            color = Kit.colors.inkFaint,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            text = formatAmount(message),
            color = MaterialTheme.colorScheme.onBackground,
            style = amountStyle,
        )
        if (note != null) {
            Text(note, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium)
        }
        Row(
            Modifier.tag("settlement:${settlement ?: "unknown"}"),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = settlementGlyph(settlement),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = settlementInk,
            )
            Text(
                text = stringResource(settlementLabel(settlement)),
                color = settlementInk,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/** The settlement line's glyph, per settlement read from `meta`. */
private fun settlementGlyph(settlement: String?) =
    when (settlement) {
        "confirmed" -> KitIcons.check
        "failed" -> KitIcons.close
        else -> KitIcons.clock
    }

/** The payment's amount from `meta`, formatted with its `decimals` when present. */
fun formatAmount(message: MessageEntity): String {
    val amount = metaString(message, "amount")
    // A `decimals` value that is not an integer is passed on as null, not as zero.
    return formatBaseUnits(amount, metaString(message, "decimals")?.toIntOrNull())
}

/** The settlement line's label. */
fun settlementLabel(settlement: String?): Int =
    when (settlement) {
        "submitted", "confirming" -> R.string.chat_settlement_going_through
        "confirmed" -> R.string.chat_settlement_arrived
        "preparing" -> R.string.chat_settlement_preparing
        "failed" -> R.string.chat_settlement_failed
        // No verdict yet.
        else -> R.string.chat_settlement_unknown
    }

/** The settlement label above, resolved to text. */
fun settlementLabelText(
    res: Resources,
    settlement: String?,
): String = res.getString(settlementLabel(settlement))

/** A string or digit value of `meta["<key>"]` - a naive scan over the JSON text, not a parser. */
fun metaString(
    message: MessageEntity,
    key: String,
): String? {
    val meta = message.meta ?: return null
    // Only the first occurrence of the quoted key counts, wherever it sits in the text: inside a
    // nested object or inside another string value, it still matches.
    val at = meta.indexOf("\"$key\"").takeIf { it >= 0 } ?: return null
    val colon = meta.indexOf(':', at).takeIf { it >= 0 } ?: return null
    // Whitespace after the colon is skipped, so `"k":"v"` and `"k" : "v"` read the same.
    val rest = meta.substring(colon + 1).trimStart()
    if (rest.startsWith('"')) {
        // A quoted value runs to the next quote character and backslash escapes are not read, so
        // an escaped quote cuts the value short. For example, `{"amount": "1500"}` gives "1500".
        val end = rest.indexOf('"', 1).takeIf { it >= 0 } ?: return null
        return rest.substring(1, end)
    }
    // An unquoted value keeps only its leading digits. So `"decimals": 2` gives "2" and `12.5`
    // gives "12", while a sign, `true` or `null` gives null.
    return rest.takeWhile { it.isDigit() }.takeIf { it.isNotEmpty() }
}

/**
 * The under-bubble timestamp: the time alone for today, otherwise the date and the time, per locale.
 */
fun bubbleTime(
    epochMillis: Long,
    nowMillis: Long = System.currentTimeMillis(),
): String {
    // An unset timestamp shows no time.
    if (epochMillis <= 0L) return ""
    val locale = Locale.getDefault()
    // Same day means same year and day of year in the default time zone. A message at 23:50 viewed
    // at 00:10 is on another day, so it gets the date as well.
    val sameDay = Calendar.getInstance().apply { timeInMillis = epochMillis }.let { msg ->
        val now = Calendar.getInstance().apply { timeInMillis = nowMillis }
        msg.get(Calendar.YEAR) == now.get(Calendar.YEAR) && msg.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }
    val fmt = if (sameDay) {
        DateFormat.getTimeInstance(DateFormat.SHORT, locale)
    } else {
        // A medium date and a short time, in the default locale.
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale)
    }
    return fmt.format(Date(epochMillis))
}

/** The status label's string resource. */
private fun statusLabel(status: BubbleStatus): Int =
    when (status) {
        BubbleStatus.SENDING -> R.string.chat_status_sending
        BubbleStatus.QUEUED -> R.string.chat_status_queued
        BubbleStatus.SENT -> R.string.chat_status_sent
        BubbleStatus.FAILED -> R.string.chat_status_failed
    }
