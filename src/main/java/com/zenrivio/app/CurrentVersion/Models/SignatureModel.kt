package com.zenrivio.app.CurrentVersion.Models

import com.google.gson.annotations.SerializedName

/**
 * The stored signature that the old upload answers with, read by converter-gson.
 */
class SignatureModel {
    var id: Int = 0
    var checkin: Int = 0
    var image: String = ""
    @SerializedName("image_name")
    var imageName: String = ""
    var size: Long = 0
    var created: String = ""
}
