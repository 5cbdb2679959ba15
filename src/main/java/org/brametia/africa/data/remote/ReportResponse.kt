package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Response to a report: { "report_id": "…" }. */
@Serializable
data class ReportResponse(@SerialName("report_id") val reportId: String)
