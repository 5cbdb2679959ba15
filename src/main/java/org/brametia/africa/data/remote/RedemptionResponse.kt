/*
 * Defines the redemption record decoded from JSON with kotlinx.serialization, mapping snake_case
 * keys onto camelCase properties.
 */
package org.brametia.africa.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only failure_reason, refund_event_id and delivered_at have defaults, so they may be missing from
 * the JSON and decode as null; every other key must be present.
 */
@Serializable
data class RedemptionResponse(
  val id: String,
  val status: String,
  val country: String,
  val operator: String,
  @SerialName("operator_name") val operatorName: String,
  val bundle: String,
  @SerialName("bundle_name") val bundleName: String,
  val points: Int,
  @SerialName("msisdn_suffix") val msisdnSuffix: String,
  @SerialName("failure_reason") val failureReason: String? = null,
  @SerialName("refund_event_id") val refundEventId: String? = null,
  @SerialName("delivered_at") val deliveredAt: String? = null,
  @SerialName("created_at") val createdAt: String
)
