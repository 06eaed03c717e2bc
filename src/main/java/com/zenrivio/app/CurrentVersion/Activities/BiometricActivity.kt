/*
 * Shows the identity-check images for one guest. It hides every label and image view, parses the
 * guest JSON passed in the launching intent, and reveals each label and image pair only once a
 * usable URL for it is found and handed to Picasso. Which document sides appear depends on the
 * verification type extra, and the back button just closes the screen.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zenrivio.app.R
import com.squareup.picasso.Picasso

import org.json.JSONObject

class BiometricActivity : AppCompatActivity() {
    /**
     * Each label and image pair below starts hidden in onCreate and is made visible together with
     * its partner.
     */
    lateinit var idBackDoc: TextView
    lateinit var idFront: TextView
    lateinit var idSelfie: TextView
    lateinit var imgBackDoc: ImageView
    lateinit var imgFront: ImageView
    lateinit var selfie: ImageView
    lateinit var buttonBackBD: Button
    lateinit var guestInfo: JSONObject
    lateinit var verificationType: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_biometric)
        idBackDoc = findViewById(R.id.idBackDoc)
        imgBackDoc = findViewById(R.id.imgBackDoc)
        idBackDoc.visibility = View.GONE
        imgBackDoc.visibility = View.GONE
        idFront = findViewById(R.id.idDoc)
        imgFront = findViewById(R.id.imgDoc)
        imgFront.visibility = View.GONE
        idFront.visibility = View.GONE
        idSelfie = findViewById(R.id.idSelfie)
        selfie = findViewById(R.id.imgSelfie)
        idSelfie.visibility = View.GONE
        selfie.visibility = View.GONE

        buttonBackBD = findViewById(R.id.buttonBackBD)
        buttonBackBD.setOnClickListener { finish() }


        // The guestInfo extra must hold a JSON object string; if it can't be parsed, the
        // JSONObject constructor throws a JSONException and the screen never finishes building.
        guestInfo = JSONObject(intent.getStringExtra("guestInfo"))
        // The string template turns a missing extra into the text "null", which matches neither
        // document-only type, so only the checks further down apply.
        verificationType = "${intent.getStringExtra("verification_type")}"

        // Document-only verification shows both scanned sides of the document
        if (verificationType == "MANDATORY_DOCUMENT_ONLY" || verificationType == "OPTIONAL_DOCUMENT_ONLY") {
            val document_scans =
                guestInfo.optJSONObject("document")
            if (document_scans != null) {
                // A URL counts as usable only if it is non-empty and not the text "null". For
                // example, {"front_side_scan": null} makes optString return "null", so the view
                // stays hidden.
                if (document_scans.optString("front_side_scan", "")
                        ?.isNotEmpty() == true && document_scans.optString(
                        "front_side_scan",
                        ""
                    ) != "null"
                ) {
                    Picasso.get().load(document_scans.optString("front_side_scan", ""))
                        .into(imgFront)
                    imgFront.visibility = View.VISIBLE
                    idFront.visibility = View.VISIBLE
                }
                if (document_scans.optString("back_side_scan", "")
                        ?.isNotEmpty() == true && document_scans.optString(
                        "back_side_scan",
                        ""
                    ) != "null"
                ) {
                    Picasso.get().load(document_scans.optString("back_side_scan", ""))
                        .into(imgBackDoc)
                    idBackDoc.visibility = View.VISIBLE
                    imgBackDoc.visibility = View.VISIBLE
                }
            }
        }
        // Show the back side scan if it is not shown yet
        if (idBackDoc.visibility == View.GONE) {
            val document_scans =
                guestInfo.optJSONObject("document")
            if (document_scans != null) {
                if (document_scans.optString("back_side_scan", "")
                        ?.isNotEmpty() == true && document_scans.optString(
                        "back_side_scan",
                        ""
                    ) != "null"
                ) {
                    Picasso.get().load(document_scans.optString("back_side_scan", ""))
                        .into(imgBackDoc)
                    idBackDoc.visibility = View.VISIBLE
                    imgBackDoc.visibility = View.VISIBLE
                }
            }
        }
        // This loads into the same view as the front scan, and Picasso cancels an earlier request
        // for the same target, so the biomatch document image wins when both are present.
        if (guestInfo.optString("biomatch_doc", "")
                ?.isNotEmpty() == true && guestInfo.optString("biomatch_doc", "") != "null"
        ) {
            Picasso.get().load(guestInfo.optString("biomatch_doc", ""))
                .into(imgFront)
            imgFront.visibility = View.VISIBLE
            idFront.visibility = View.VISIBLE
        }
        // The selfie views stay hidden unless biomatch_selfie holds a usable URL.
        idSelfie.visibility = View.GONE
        selfie.visibility = View.GONE
        if (guestInfo.optString("biomatch_selfie", "")?.isNotEmpty() == true && guestInfo.optString(
                "biomatch_selfie",
                ""
            ) != "null"
        ) {
            idSelfie.visibility = View.VISIBLE
            selfie.visibility = View.VISIBLE
            Picasso.get().load(guestInfo.optString("biomatch_selfie", ""))
                .into(selfie)
        }
    }
}
