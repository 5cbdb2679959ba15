package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Corps d'un rapport client. Les champs optionnels restent `null` lorsqu'ils ne
 * s'appliquent pas au type de rapport (`kind`).
 */
@Serializable
data class ClientReportBody(
    @SerialName("client_report_id") val clientReportId: String,
    val kind: String,
    @SerialName("occurred_at_ms") val occurredAtMs: Long,
    @SerialName("app_version") val appVersion: String? = null,
    val reason: Int? = null,
    @SerialName("reason_name") val reasonName: String? = null,
    val importance: Int? = null,
    val description: String? = null,
    val exception: String? = null,
    val stack: String? = null,
    val endpoint: String? = null,
    val step: String? = null,
    val code: String? = null,
    @SerialName("payment_id") val paymentId: String? = null,
)
