/*
 * Describes a serializable request that identifies a contact, mapping each property to a
 * snake_case JSON key.
 */
package io.refiner.shared.model.request

import io.refiner.shared.ext.AnySerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only contactRemoteId has no default and must be supplied; contactAttributes is typed Any?, so
 * AnySerializer encodes it, and isMobileSdk defaults to true.
 */
@Serializable
data class IdentifyUserRequest(
    @Serializable(AnySerializer::class)
    @SerialName("contact_attributes") val contactAttributes: Any? = null,
    @SerialName("contact_remote_id") val contactRemoteId: String,
    @SerialName("is_mobile_sdk") val isMobileSdk: Boolean = true,
    @SerialName("locale") val locale: String? = null,
    @SerialName("contact_remote_id_signature") val contactRemoteIdSignature: String? = null,
)
