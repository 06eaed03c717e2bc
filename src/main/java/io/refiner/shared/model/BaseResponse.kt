/*
 * Models the common reply that RefinerApi returns. It holds free-form component data and styles,
 * decoded by AnySerializer, plus JSON-string copies of both.
 */
package io.refiner.shared.model

import io.refiner.shared.ext.AnySerializer
import io.refiner.shared.ext.toJsonString
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The two _json defaults are computed from componentData and styles. When the payload lacks those
 * keys, they are filled by encoding the decoded values.
 */
@Serializable
data class BaseResponse(

    @SerialName("component")
    val component: String?,

    @SerialName("component_data")
    @Serializable(with = AnySerializer::class)
    val componentData: Any?,

    @SerialName("message")
    val message: String?,

    @SerialName("on_screen_delay")
    val onScreenDelay: Int?,

    @SerialName("styles")
    @Serializable(with = AnySerializer::class)
    val styles: Any?,

    @SerialName("token")
    val token: String?,

    @SerialName("component_data_json")
    var componentDataJson: String? = componentData.toJsonString(),

    @SerialName("styles_json")
    var stylesJson: String? = styles.toJsonString(),

)
