package io.refiner.shared.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Asks for one form by its uuid; forceFormView ignores the saved frequency of the form.
 */
@Serializable
data class ShowFormRequest(
    @SerialName("form_uuid")
    val formUuid: String,
    @SerialName("manual_form_view")
    val manualFormView: Boolean = true,
    @SerialName("force_form_view")
    val forceFormView: Boolean = false,
    @SerialName("contact_remote_id")
    val contactRemoteId: String? = null,
    @SerialName("is_mobile_sdk")
    val isMobileSdk: Boolean = true,
    @SerialName("locale")
    val locale: String? = null,
    @SerialName("contact_remote_id_signature")
    val contactRemoteIdSignature: String? = null,
)
