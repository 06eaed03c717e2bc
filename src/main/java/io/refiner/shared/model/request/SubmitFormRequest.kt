package io.refiner.shared.model.request

import io.refiner.shared.ext.AnySerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a request object for submitting a form.
 *
 * @property contactAttributes The contact attributes, serialized with [AnySerializer].
 * @property accountAttributes The account attributes, serialized with [AnySerializer].
 * @property isPartialSubmit Indicates whether the form submission is partial.
 * @property formUuid The UUID of the form being submitted.
 * @property contactRemoteId The remote ID of the contact associated with the form submission.
 * @property isMobileSdk Indicates whether the form submission originated from a mobile SDK.
 * @property contactRemoteIdSignature The signature associated with the contact remote ID.
 */
@Serializable
data class SubmitFormRequest(
    /**
     * The contact attributes, serialized with [AnySerializer].
     */
    @Serializable(with = AnySerializer::class)
    @SerialName("contact_attributes")
    val contactAttributes: Any? = null,

    /**
     * The account attributes, serialized with [AnySerializer].
     */
    @Serializable(with = AnySerializer::class)
    @SerialName("account_attributes")
    val accountAttributes: Any? = null,

    /**
     * Indicates whether the form submission is partial.
     */
    @SerialName("is_partial_submit")
    val isPartialSubmit: Boolean,

    /**
     * The UUID of the form being submitted.
     */
    @SerialName("form_uuid")
    val formUuid: String,

    /**
     * The remote ID of the contact associated with the form submission.
     */
    @SerialName("contact_remote_id")
    val contactRemoteId: String? = null,

    /**
     * Indicates whether the form submission originated from a mobile SDK.
     */
    @SerialName("is_mobile_sdk")
    val isMobileSdk: Boolean = true,

    /**
     * The signature associated with the contact remote ID.
     */
    @SerialName("contact_remote_id_signature")
    val contactRemoteIdSignature: String? = null
)
