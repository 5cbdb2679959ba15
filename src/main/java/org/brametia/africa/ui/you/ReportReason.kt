package org.brametia.africa.ui.you

import org.brametia.africa.R

/**
 * The reasons a report can give. Label and detail are string resources; `wire` is the fixed text
 * that goes with the report.
 */
enum class ReportReason(val label: Int, val detail: Int, val wire: String) {
    /**
     * The wire text stays fixed across languages. Label and detail are translated resources.
     */
    SCAM(R.string.you_report_reason_scam_label, R.string.you_report_reason_scam_detail, "asked me for money, or pretended to be someone else"),
    PAYMENT(R.string.you_report_reason_payment_label, R.string.you_report_reason_payment_detail, "a payment went wrong"),
}
