/*
 * Binds the form in onCreate, fills it from the "EDIT_PROPERTY" JSON when editing, and wires three
 * buttons to ChekinNewAPI calls. The codes button either fetches the Italian sub-house list or
 * checks the Spanish credentials. Before the Italian fetch it clears the lists that
 * HospederyPoliceCallback fills and resets the picked index. Save turns the fields into a params
 * map and creates the housing when housing is null. Otherwise it sends only the changed keys to
 * update the housing and records in policeEdited whether police data changed.
 */
package com.zenrivio.app.OldVersionFiles

import android.app.Dialog
import android.os.Bundle
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.zenrivio.app.CurrentVersion.Networking.ChekinNewAPI
import com.zenrivio.app.R
import org.json.JSONObject

/**
 * Adds a housing, or edits the one passed as the "EDIT_PROPERTY" extra, with its police and ISTAT
 * credentials. Opened with a "guestID" extra, saving goes back to the properties tab and
 * retriggers that guest when the police data changed.
 */
class AddProperty : AppCompatActivity() {
    /**
     * All views are lateinit and bound in onCreate after setContentView; touching one before that
     * throws.
     */
    lateinit var nameAdProEditText: EditText
    lateinit var countryAdProEditText: EditText
    lateinit var policeUserAdProEditText: EditText
    lateinit var policePassAdProEditText: EditText
    lateinit var policeCertAdProEditText: EditText
    lateinit var buttonCodesAdPro: Button
    lateinit var hospederyPoliceView: LinearLayout
    lateinit var hospederyPoliceEditText: AutoCompleteTextView
    lateinit var istatUserAdProEditText: EditText
    lateinit var istatPassAdProEditText: EditText
    lateinit var istatTypeAdProEditText: EditText
    lateinit var buttonIstatAdPro: Button
    lateinit var buttonSaveAdPro: Button
    lateinit var loadingDialog: Dialog
    /**
     * Null means add mode. When set, its "id" names the housing to update, and its values are the
     * baseline for spotting changed fields.
     */
    var housing: JSONObject? = null
    /**
     * When set, updates use SavePropertyRetriggerCallback instead of SavePropertyCallback; adding
     * a new housing ignores it.
     */
    var guestID: String? = null
    /**
     * Set only on updates. It is true when any of police_user, police_password, cert_password or
     * subhouse_code is still in params after the unchanged-value filter.
     */
    var policeEdited = false
    // Filled by HospederyPoliceCallback; a dropdown position indexes both name and code.
    var listCodeHostelry: ArrayList<JSONObject>? = ArrayList()
    val namePoliceHospedery = ArrayList<String>()
    val codePoliceHospedery = ArrayList<String>()
    /**
     * -1 means no sub-house is picked, and save then keeps the stored code.
     */
    var hospederyPoliceIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_property)
        nameAdProEditText = findViewById(R.id.nameAdProEditText)
        countryAdProEditText = findViewById(R.id.countryAdProEditText)
        policeUserAdProEditText = findViewById(R.id.policeUserAdProEditText)
        policePassAdProEditText = findViewById(R.id.policePassAdProEditText)
        policeCertAdProEditText = findViewById(R.id.policeCertAdProEditText)
        buttonCodesAdPro = findViewById(R.id.buttonCodesAdPro)
        hospederyPoliceView = findViewById(R.id.hospederyPoliceView)
        hospederyPoliceEditText = findViewById(R.id.hospederyPoliceAdProEditText)
        hospederyPoliceEditText.isEnabled = false
        istatUserAdProEditText = findViewById(R.id.istatUserAdProEditText)
        istatPassAdProEditText = findViewById(R.id.istatPassAdProEditText)
        istatTypeAdProEditText = findViewById(R.id.istatTypeAdProEditText)
        buttonIstatAdPro = findViewById(R.id.buttonIstatAdPro)
        buttonSaveAdPro = findViewById(R.id.buttonSaveAdPro)

        guestID = intent.getStringExtra("guestID")
        if (intent.getStringExtra("EDIT_PROPERTY") != null) {
            // JSONObject(String) throws JSONException if the extra is not valid JSON.
            housing = JSONObject(intent.getStringExtra("EDIT_PROPERTY"))
            nameAdProEditText.setText(housing!!.optString("name"))
            // optJSONObject gives null for a missing location, so the field shows empty. optString
            // gives "" for the other missing keys.
            countryAdProEditText.setText(housing!!.optJSONObject("location")?.optString("country"))
            policeUserAdProEditText.setText(housing!!.optString("police_user"))
            policePassAdProEditText.setText(housing!!.optString("police_password"))
            policeCertAdProEditText.setText(housing!!.optString("cert_password"))
            istatUserAdProEditText.setText(housing!!.optString("istat_user"))
            istatPassAdProEditText.setText(housing!!.optString("istat_password"))
            istatTypeAdProEditText.setText(housing!!.optString("istat_type"))
        }

        // Italy lists the police sub-houses to pick from; Spain's codes are only checked.
        buttonCodesAdPro.setOnClickListener {
            // The match is exact, so "it", " IT" or an empty field all take the Spain branch.
            if (countryAdProEditText.text.toString() == "IT") {
                // Cleared first so that a new reply does not add to the old entries and a stale
                // index cannot point into the new lists.
                listCodeHostelry?.clear()
                namePoliceHospedery.clear()
                codePoliceHospedery.clear()
                hospederyPoliceIndex = -1
                ChekinNewAPI.getHostelryCodesPoliceItaly(this, policeUserAdProEditText.text.toString(),
                    policePassAdProEditText.text.toString(), policeCertAdProEditText.text.toString(),
                    HospederyPoliceCallback(this))
            } else {
                ChekinNewAPI.getHostelryCodesSpain(this, policeUserAdProEditText.text.toString(),
                    policePassAdProEditText.text.toString(), NoOpSpainCodesCallback)
            }
        }

        buttonIstatAdPro.setOnClickListener {
            ChekinNewAPI.getHostelryCodesIstatItaly(this, istatUserAdProEditText.text.toString(),
                istatPassAdProEditText.text.toString(), istatTypeAdProEditText.text.toString(),
                NoOpIstatCodesCallback)
        }

        buttonSaveAdPro.setOnClickListener {
            showDialogLoading()
            val params = HashMap<String, Any>()
            params["name"] = nameAdProEditText.text.toString()
            // location is sent as a nested object, e.g. {"country":"IT"}.
            params["location"] = JSONObject().put("country", countryAdProEditText.text.toString())
            params["police_user"] = policeUserAdProEditText.text.toString()
            params["police_password"] = policePassAdProEditText.text.toString()
            params["cert_password"] = policeCertAdProEditText.text.toString()
            // Without a picked sub-house the housing keeps the code it had.
            params["subhouse_code"] = if (hospederyPoliceIndex >= 0) codePoliceHospedery[hospederyPoliceIndex]
                else housing?.optString("subhouse_code") ?: ""
            params["istat_user"] = istatUserAdProEditText.text.toString()
            params["istat_password"] = istatPassAdProEditText.text.toString()
            params["istat_type"] = istatTypeAdProEditText.text.toString()

            if (housing == null) {
                ChekinNewAPI.addAccommodation(this, params, SavePropertyCallback(this))
            } else {
                // The properties list hands over only some fields of a housing, so only the changed
                // ones are sent and the others stay as stored.
                params.entries.removeAll { housing!!.optString(it.key) == it.value.toString() }
                // E.g. if the police password was changed, police_password stays in params and
                // this is true. If only the name changed, the four prefilled police values equal
                // the stored ones, so all four were removed and this is false.
                policeEdited = listOf("police_user", "police_password", "cert_password", "subhouse_code").any { params.containsKey(it) }
                if (guestID != null) {
                    // getString throws JSONException when the housing has no "id".
                    ChekinNewAPI.updateAccommodation(this, housing!!.getString("id"), params, SavePropertyRetriggerCallback(this))
                } else {
                    ChekinNewAPI.updateAccommodation(this, housing!!.getString("id"), params, SavePropertyCallback(this))
                }
            }
        }
    }

    /**
     * Each call makes a new non-cancelable Dialog, so the back key does not close it.
     */
    fun showDialogLoading() {
        loadingDialog = Dialog(this)
        loadingDialog.setContentView(ProgressBar(this))
        loadingDialog.setCancelable(false)
        loadingDialog.show()
    }

    /**
     * loadingDialog is lateinit, so calling this before showDialogLoading throws
     * UninitializedPropertyAccessException.
     */
    fun hideLoadingDialog() {
        loadingDialog.dismiss()
    }
}
