package org.brametia.africa.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.brametia.africa.R
import org.brametia.africa.ui.kit.tag

/** The reasons a report can give: the fixed text sent with it, and its label. */
private val REPORT_REASONS = listOf(
    "abuse" to R.string.chat_report_reason_abuse,
    "asked_for_money" to R.string.chat_report_reason_asked_for_money,
    "fake_goods" to R.string.chat_report_reason_fake_goods,
    "impersonation" to R.string.chat_report_reason_impersonation,
)

/** Asks why someone is reported; sending hands the one reason picked to [onReport]. */
@Composable
fun ReportSheet(onDismiss: () -> Unit, onReport: (String?) -> Unit) {
    var picked by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton({ onReport(picked) }, Modifier.tag("report-submit"), enabled = picked != null) {
                Text(stringResource(R.string.chat_report_submit))
            }
        },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.chat_report_cancel)) } },
        title = { Text(stringResource(R.string.chat_report_title)) },
        text = {
            Column {
                Text(stringResource(R.string.chat_report_body))
                REPORT_REASONS.forEach { (reason, label) ->
                    Row(
                        Modifier.selectable(picked == reason, onClick = { picked = reason }).tag("report-$reason"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(picked == reason, onClick = { picked = reason })
                        Text(stringResource(label))
                    }
                }
            }
        },
    )
}
