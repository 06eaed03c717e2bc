/*
 * Defines a serializable request body that names a form by UUID, with optional contact ID and
 * signature fields mapped to snake_case JSON keys.
 */
package io.refiner.shared.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only formUuid must be given; both contact fields default to null and isMobileSdk defaults to
 * true.
 */
@Serializable
data class FormActionRequest(
    @SerialName("form_uuid") val formUuid: String,
    @SerialName("contact_remote_id") val contactRemoteId: String? = null,
    @SerialName("is_mobile_sdk") val isMobileSdk: Boolean = true,
    @SerialName("contact_remote_id_signature") val contactRemoteIdSignature: String? = null
)
