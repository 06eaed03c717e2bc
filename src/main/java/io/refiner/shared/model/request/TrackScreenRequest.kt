/*
 * Serializable payload reporting a viewed screen, with optional contact identity, signature and
 * locale.
 */
package io.refiner.shared.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only screenName is required; isMobileSdk defaults to true, and locale keeps its own name as key.
 */
@Serializable
data class TrackScreenRequest(
    @SerialName("screen_name")
    val screenName: String,
    @SerialName("contact_remote_id")
    val contactRemoteId: String? = null,
    @SerialName("is_mobile_sdk")
    val isMobileSdk: Boolean = true,
    val locale: String? = null,
    @SerialName("contact_remote_id_signature")
    val contactRemoteIdSignature: String? = null,
)
