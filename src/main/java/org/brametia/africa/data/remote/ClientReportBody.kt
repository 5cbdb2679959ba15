package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The body of a client report. The optional fields stay `null` when they do not
 * apply to the report's type (`kind`).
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
