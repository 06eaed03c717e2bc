package com.zenrivio.app.CurrentVersion.Activities

class SignatureCallback(private val addGuest: AddGuest) : (String?) -> Unit {
    override fun invoke(signatureData: String?) {
        // A null result leaves both the flag and the stored signature unchanged.
        if (signatureData != null) {
            System.out.println("Se añade la firma en base64 al string Signature")

            // Mark we have a new signature
            addGuest.newSignatureAdded = true

            // Store the base64 signature on the activity
            addGuest.signature = signatureData
        }
    }
}
