/*
 * Turns backend deposit instructions into the ordered labelled lines Buy shows. The instruction
 * type picks which fields appear and in what order, and unset fields are dropped. A reference
 * line, when set, goes last for every type. In the three named rails only the primary field's line
 * carries the instructions' label as headline.
 */
package org.brametia.africa.ui.ramp

import org.brametia.africa.R
import org.brametia.africa.data.remote.DepositInstructionsResponse

// the per-rail lines, read verbatim from the backend's deposit instructions, with the
// reference (if any) appended last.
fun railLines(instructions: DepositInstructionsResponse?): List<RailLine> {
    // No instructions gives an empty list rather than an error.
    if (instructions == null) return emptyList()
    val i = instructions
    val headline = i.label
    // Unknown types emit every set field in a fixed order; accountNumber plus ussd gives an
    // account-number line, then a dial line.
    return when (i.type) {
        "bank_transfer" ->
            listOfNotNull(
                i.accountNumber?.let { RailLine(headline, ACCOUNT_NUMBER, it) },
                i.bank?.let { RailLine(null, R.string.ramp_rail_line_bank, it, copyable = false) },
                i.accountName?.let {
                    // Bank and account-name lines are display-only; numbers and codes keep
                    // copyable true.
                    RailLine(null, R.string.ramp_rail_line_account_name, it, copyable = false)
                },
            )

        "paybill" ->
            listOfNotNull(
                i.paybill?.let { RailLine(headline, PAYBILL, it) },
                i.account?.let { RailLine(null, ACCOUNT_NUMBER, it) },
            )

        "momo_prompt" ->
            listOfNotNull(
                i.merchantCode?.let { RailLine(headline, MERCHANT_CODE, it) },
                i.ussd?.let { RailLine(null, DIAL, it) },
            )

        else ->
            listOfNotNull(
                i.accountNumber?.let { RailLine(headline, ACCOUNT_NUMBER, it) },
                i.merchantCode?.let { RailLine(headline, MERCHANT_CODE, it) },
                i.paybill?.let { RailLine(headline, PAYBILL, it) },
                i.account?.let { RailLine(null, ACCOUNT_NUMBER, it) },
                i.ussd?.let { RailLine(null, DIAL, it) },
            )
    } + listOfNotNull(i.reference?.let { RailLine(null, REFERENCE, it) })
}

// label resources shared by several rails
private val ACCOUNT_NUMBER = R.string.ramp_rail_line_account_number
private val MERCHANT_CODE = R.string.ramp_rail_line_merchant_code
private val PAYBILL = R.string.ramp_rail_line_paybill
private val DIAL = R.string.ramp_rail_line_dial
private val REFERENCE = R.string.ramp_rail_line_reference
