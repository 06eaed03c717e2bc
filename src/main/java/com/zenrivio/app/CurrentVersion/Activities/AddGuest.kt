/*
 * Drives the form that adds a guest to a booking or edits one. onCreate reads the booking and,
 * when editing, the guest from intent extras, shows or hides fields by the housing's country, and
 * starts requests whose callback classes hand lists back through showCountries, showDocTypes,
 * showPurposesOfStay and showCustomForm. Each of these show methods selects the edited guest's
 * stored value once its list arrives, so the order in which responses arrive does not matter. The
 * signature is drawn on a bitmap that is Base64-encoded on a worker thread. Document and selfie
 * photos are kept as Base64 for the identity-check methods, which share identificationId and
 * personId. generateParameters, updateLocalBooking and storeCustomFields turn form state into
 * request data and local booking changes.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.prinonix.base64image.Decoder
import com.prinonix.base64image.Encoder
import com.prinonix.base64image.Listener
import com.zenrivio.app.CurrentVersion.Helpers.ListAdapter
import com.zenrivio.app.CurrentVersion.Models.ChekinMandatory
import com.zenrivio.app.CurrentVersion.Models.CountrySearchModel
import com.zenrivio.app.CurrentVersion.Models.GuestDataField
import com.zenrivio.app.CurrentVersion.Models.SearchModel
import com.zenrivio.app.CurrentVersion.NavigationMenu.CustomForm
import com.zenrivio.app.CurrentVersion.NavigationMenu.Field
import com.zenrivio.app.CurrentVersion.Networking.ChekinNewAPI
import com.zenrivio.app.R

import org.json.JSONArray
import org.json.JSONObject

import java.util.Locale

/**
 * Registers a guest of the booking in "bookingInfo", or edits the guest in "guestInfo".
 */
class AddGuest : AppCompatActivity() {
    /**
     * Views bound in onCreate; they are lateinit, so reading one before its findViewById call
     * throws.
     */
    lateinit var nameEditText: EditText
    lateinit var surnameEditText: EditText
    lateinit var nationalityButton: Button
    lateinit var docTypeButton: Button
    lateinit var docNumberEditText: EditText
    lateinit var birthDateEditText: EditText
    lateinit var purposeOfStayList: ListView
    lateinit var customFieldsLayout: LinearLayout
    lateinit var identityCheckLayout: LinearLayout
    lateinit var signatureImageView: ImageView
    lateinit var btnBiometric: Button
    lateinit var btnContractPreview: Button
    lateinit var submitButton: Button

    /**
     * Parsed from the "bookingInfo" extra; updateLocalBooking edits its guests array in place, so
     * isLeaderGuest sees guests added or changed on this screen.
     */
    lateinit var bookingInfo: JSONObject
    /**
     * Stays an empty object when adding, so every edit-mode lookup against it finds nothing.
     */
    var guestInfo = JSONObject()
    /**
     * Set only in onCreate when a "guestInfo" extra is present; it gates stored-value selection in
     * the show methods and keeps the identity check to new guests.
     */
    var IS_EDIT_MODE = false
    var idBooking = ""
    /**
     * Replaced by a new map on each generateParameters call.
     */
    var guestParams = HashMap<String, Any>()

    /**
     * generateParameters puts signature into guestParams only while this flag is true.
     */
    var newSignatureAdded = false
    var signature = ""

    // Ids of the document and selfie checks, read by the steps that follow them
    var identificationId = ""
    /**
     * Sent together with identificationId by performPostBioMatchCompare.
     */
    var personId = ""

    private lateinit var housing: JSONObject
    /**
     * Country code from housing.location, or "" when location is missing, which hides every
     * country-dependent field.
     */
    private var housingCountry = ""
    /**
     * Only tested with contains("SELFIE"), both for showing the identity check and for choosing
     * the submit path.
     */
    private var verificationType = ""
    private lateinit var guestFields: List<GuestDataField>

    /**
     * Replaced whole by the show methods; the choice dialogs and generateParameters index into
     * them by position.
     */
    private var countries = ArrayList<CountrySearchModel>()
    private var docTypes = ArrayList<SearchModel>()
    private var purposesOfStay = ArrayList<SearchModel>()
    /**
     * Null until the user picks or showCountries matches the stored nationality;
     * generateParameters leaves the key out while it is null.
     */
    private var selectedNationality: CountrySearchModel? = null
    private var selectedDocType: SearchModel? = null

    /**
     * Null until a custom form lists this housing; storeCustomFields returns without a request
     * while it is null.
     */
    private var customForm: CustomForm? = null
    private val customInputs = HashMap<Field, EditText>()
    /**
     * Set by showCustomValues; makes storeCustomFields send PUT instead of POST.
     */
    private var customValuesStored = false

    // Base64 of the photos picked for the identity check
    private var documentPhoto: String? = null
    private var selfiePhoto: String? = null

    /**
     * Null until the first touch or a decoded stored signature; it must be mutable because
     * drawSignature draws on it through a Canvas.
     */
    private var signatureBitmap: Bitmap? = null
    private val signaturePaint = Paint()
    /**
     * Previous touch point; each MOVE draws a segment starting from it.
     */
    private var lastX = 0f
    private var lastY = 0f

    /**
     * Built on the first showDialogLoading call and reused after that.
     */
    private var loadingDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_guest)
        nameEditText = findViewById(R.id.nameEditText)
        surnameEditText = findViewById(R.id.surnameEditText)
        nationalityButton = findViewById(R.id.nationalityButton)
        docTypeButton = findViewById(R.id.docTypeButton)
        docNumberEditText = findViewById(R.id.docNumberEditText)
        birthDateEditText = findViewById(R.id.birthDateEditText)
        purposeOfStayList = findViewById(R.id.purposeOfStayList)
        customFieldsLayout = findViewById(R.id.customFieldsLayout)
        identityCheckLayout = findViewById(R.id.identityCheckLayout)
        signatureImageView = findViewById(R.id.signatureImageView)
        btnBiometric = findViewById(R.id.btnBiometric)
        btnContractPreview = findViewById(R.id.btnContractPreview)
        submitButton = findViewById(R.id.submitButton)

        // The booking must carry "id" and "housing"; getString and getJSONObject throw
        // JSONException when either is missing.
        bookingInfo = JSONObject(intent.getStringExtra("bookingInfo"))
        idBooking = bookingInfo.getString("id")
        housing = bookingInfo.getJSONObject("housing")
        housingCountry = housing.optJSONObject("location")?.optString("country") ?: ""
        verificationType = housing.optString("verification_type")
        if (intent.hasExtra("guestInfo")) {
            IS_EDIT_MODE = true
            // The edited guest replaces the empty object that adding uses.
            guestInfo = JSONObject(intent.getStringExtra("guestInfo"))
        }

        // Which countries ask for each field: mandatory, optional (label suffix) or not at all
        guestFields = listOf(
            GuestDataField(findViewById(R.id.fieldDocument), mapOf(
                "ES" to ChekinMandatory.mandatory, "IT" to ChekinMandatory.mandatory,
                "PT" to ChekinMandatory.mandatory, "FR" to ChekinMandatory.optional,
                "DE" to ChekinMandatory.optional)),
            GuestDataField(findViewById(R.id.fieldBirthDate), mapOf(
                "ES" to ChekinMandatory.mandatory, "IT" to ChekinMandatory.mandatory,
                "PT" to ChekinMandatory.mandatory, "FR" to ChekinMandatory.optional,
                "DE" to ChekinMandatory.optional)),
            GuestDataField(findViewById(R.id.fieldPurposeOfStay), mapOf(
                "ES" to ChekinMandatory.mandatory, "IT" to ChekinMandatory.optional,
                "PT" to ChekinMandatory.optional, "FR" to ChekinMandatory.notmandatory,
                "DE" to ChekinMandatory.notmandatory))
        )
        // Example: for "FR", document and birth date are shown as optional and purpose of stay
        // (notmandatory) is hidden; for a code in no map, such as "GB", the lookup gives null and
        // all three are hidden.
        for (field in guestFields) {
            when (field.countryAvailability[housingCountry]) {
                ChekinMandatory.mandatory -> field.showMandatory(housingCountry)
                ChekinMandatory.optional -> field.show(housingCountry)
                else -> field.hide()
            }
        }

        // The three requests run at the same time, and each callback fills its own part of the
        // form.
        ChekinNewAPI.getCountries(this, CountriesCallback(this))
        ChekinNewAPI.getPurposesOfStayByCountry(this, housingCountry, PurposesOfStayCallback(this))
        ChekinNewAPI.getCustomFormFields(this, CustomFormCallback(this, housing.getString("id")))

        nationalityButton.setOnClickListener {
            // The index of the tapped title also indexes countries, because the titles are mapped
            // from that list in the same order.
            showChoice(countries.map { it.title }) { which ->
                selectedNationality = countries[which]
                nationalityButton.text = countries[which].title
                // The allowed document types depend on the nationality, so a new pick clears the
                // previous type and fetches the list again.
                selectedDocType = null
                docTypeButton.setText(R.string.guest_document_type)
                ChekinNewAPI.getDocTypesByCountry(this, housingCountry, countries[which].id.toString(), DocTypesCallback(this))
            }
        }
        docTypeButton.setOnClickListener {
            showChoice(docTypes.map { it.title }) { which ->
                selectedDocType = docTypes[which]
                docTypeButton.text = docTypes[which].title
            }
        }

        // Ink for the signature pad: 6 px anti-aliased strokes.
        signaturePaint.color = ContextCompat.getColor(this, R.color.signature_ink)
        signaturePaint.strokeWidth = 6f
        signaturePaint.isAntiAlias = true
        signatureImageView.setOnTouchListener { view, event -> drawSignature(view, event) }

        // Only a new guest whose verification type contains "SELFIE" gets the photo pickers; edits
        // never show them.
        if (verificationType.contains("SELFIE") && !IS_EDIT_MODE) {
            identityCheckLayout.visibility = View.VISIBLE
        }
        // The request code tells onActivityResult which photo slot to fill.
        findViewById<Button>(R.id.docPhotoButton).setOnClickListener { pickPhoto(PICK_DOCUMENT) }
        findViewById<Button>(R.id.selfieButton).setOnClickListener { pickPhoto(PICK_SELFIE) }

        // A missing "is_contract_enabled" reads as false.
        if (housing.optBoolean("is_contract_enabled")) {
            btnContractPreview.visibility = View.VISIBLE
        }
        btnContractPreview.setOnClickListener {
            // Disabled before the request so that repeated taps do not start more contract
            // requests.
            btnContractPreview.isEnabled = false
            ChekinNewAPI.getContractfile(this, housing.getString("id"), ContractPreviewCallback(this))
        }

        submitButton.setOnClickListener {
            // All four conditions are needed: for example, a new guest on a SELFIE housing with
            // only the document photo picked takes the other branch.
            if (!IS_EDIT_MODE && verificationType.contains("SELFIE") && documentPhoto != null && selfiePhoto != null) {
                // AddGuestAction is passed as the completion handed through the identity-check
                // methods.
                performPostBioMatchIdentification(AddGuestAction(this))
            } else {
                PerformBioMatchAction(SubmitGuestAction(this)).invoke()
            }
        }

        // Runs after the views, listeners and requests are set up, so stored values land on bound
        // views.
        if (IS_EDIT_MODE) {
            showGuest()
        }
    }

    /**
     * Fills the form with the edited guest; its nationality, document type and purpose of stay are
     * picked when their lists arrive.
     */
    private fun showGuest() {
        // optString gives "" for missing keys, which leaves those inputs empty.
        nameEditText.setText(guestInfo.optString("name"))
        surnameEditText.setText(guestInfo.optString("surname"))
        docNumberEditText.setText(guestInfo.optString("document_number"))
        birthDateEditText.setText(guestInfo.optString("birth_date"))
        // Fetching the types for the stored nationality lets showDocTypes reselect the stored type
        // before the user touches the nationality button.
        if (guestInfo.has("nationality")) {
            ChekinNewAPI.getDocTypesByCountry(this, housingCountry, guestInfo.getString("nationality"), DocTypesCallback(this))
        }

        val storedSignature = guestInfo.optString("signature")
        // A JSON null reads back from optString as the text "null", so it is skipped like an empty
        // value.
        if (storedSignature.isNotEmpty() && storedSignature != "null") {
            // Decoder runs on a new thread so the Base64 decoding stays off the main thread.
            Thread(Decoder(storedSignature, object : Listener<Bitmap?> {
                override fun onStart() {}
                override fun onRetry(tryNum: Int) {}
                override fun onCompleted(result: Bitmap?) {
                    if (result != null) {
                        // The copy is a mutable ARGB_8888 bitmap so that later strokes can be
                        // drawn over the stored signature; a null result leaves the pad blank.
                        signatureBitmap = result.copy(Bitmap.Config.ARGB_8888, true)
                        signatureImageView.setImageBitmap(signatureBitmap)
                    }
                }
            })).start()
        }

        // Shows the biometric button when any of the four images is set; hasImage treats a missing
        // "document" object as having no image.
        val document = guestInfo.optJSONObject("document")
        if (hasImage(document, "front_side_scan") || hasImage(document, "back_side_scan") ||
            hasImage(guestInfo, "biomatch_doc") || hasImage(guestInfo, "biomatch_selfie")) {
            btnBiometric.visibility = View.VISIBLE
            btnBiometric.setOnClickListener {
                val intent = Intent(this, BiometricActivity::class.java)
                intent.putExtra("guestInfo", guestInfo.toString())
                intent.putExtra("verification_type", verificationType)
                startActivity(intent)
            }
        }
    }

    /**
     * A missing holder, a missing key, "" and "null" all count as no image.
     */
    private fun hasImage(holder: JSONObject?, key: String): Boolean {
        val url = holder?.optString(key, "") ?: ""
        return url.isNotEmpty() && url != "null"
    }

    private fun showChoice(titles: List<String>, chosen: (Int) -> Unit) {
        AlertDialog.Builder(this)
            .setItems(titles.toTypedArray()) { _, which -> chosen(which) }
            .show()
    }

    /**
     * Matches only in edit mode, comparing the numeric id as text with the stored nationality (id
     * 34 matches "34"); when adding, the predicate is false, so selectedNationality becomes null.
     */
    fun showCountries(items: ArrayList<CountrySearchModel>) {
        countries = items
        selectedNationality = items.firstOrNull { IS_EDIT_MODE && it.id.toString() == guestInfo.optString("nationality") }
        selectedNationality?.let { nationalityButton.text = it.title }
    }

    fun showDocTypes(items: ArrayList<SearchModel>) {
        docTypes = items
        // Only matches when no type is picked; because a nationality change clears the pick first,
        // a refetched list is matched against the stored type again.
        if (selectedDocType == null) {
            selectedDocType = items.firstOrNull { IS_EDIT_MODE && it.id == guestInfo.optString("document_type") }
            selectedDocType?.let { docTypeButton.text = it.title }
        }
    }

    fun showPurposesOfStay(items: ArrayList<SearchModel>) {
        purposesOfStay = items
        // The list rows follow purposesOfStay order, so a checked position indexes that list
        // directly.
        purposeOfStayList.adapter = ListAdapter(this, R.layout.item_purpose_of_stay, items.map { it.title })
        // indexOfFirst gives -1 when adding or when the stored id is absent, and then no row is
        // checked.
        val stored = items.indexOfFirst { IS_EDIT_MODE && it.id == guestInfo.optString("purpose_of_stay") }
        if (stored >= 0) purposeOfStayList.setItemChecked(stored, true)
    }

    /**
     * One labelled input per field of the housing's custom form, in the device language or English.
     */
    fun showCustomForm(form: CustomForm) {
        customForm = form
        val language = Locale.getDefault().language
        for (field in form.fields) {
            val label = TextView(this)
            // Label fallback: device language, then "en", then the field's name; for example, on a
            // French device with names {"en": "Car plate"}, the label is "Car plate".
            label.text = field.names[language] ?: field.names["en"] ?: field.name
            val input = EditText(this)
            input.hint = field.placeholders[language] ?: field.placeholders["en"] ?: ""
            customFieldsLayout.addView(label)
            customFieldsLayout.addView(input)
            customInputs[field] = input
        }
        if (IS_EDIT_MODE) {
            // Stored values are fetched only after the inputs exist, so showCustomValues has
            // something to fill.
            ChekinNewAPI.getUserCustomField(this, guestInfo.getString("id"), UserCustomFieldCallback(this))
        }
    }

    fun showCustomValues(values: JSONObject) {
        customValuesStored = true
        // A field with no stored value gets "", which clears its input.
        for ((field, input) in customInputs) input.setText(values.optString(field.name))
    }

    private fun drawSignature(view: View, event: MotionEvent): Boolean {
        // The bitmap is created on the first touch, at the view's size at that moment.
        if (signatureBitmap == null) {
            signatureBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            signatureImageView.setImageBitmap(signatureBitmap)
        }
        // ACTION_DOWN draws nothing; the update of lastX and lastY below makes it the start of the
        // first segment.
        when (event.action) {
            MotionEvent.ACTION_MOVE -> Canvas(signatureBitmap!!).drawLine(lastX, lastY, event.x, event.y, signaturePaint)
            // When the finger lifts, the whole bitmap is Base64-encoded on a new thread, and the
            // result is handed to SignatureCallback.
            MotionEvent.ACTION_UP -> Thread(Encoder(signatureBitmap!!, object : Listener<String?> {
                override fun onStart() {}
                override fun onRetry(tryNum: Int) {}
                override fun onCompleted(result: String?) {
                    SignatureCallback(this@AddGuest).invoke(result)
                }
            })).start()
        }
        lastX = event.x
        lastY = event.y
        signatureImageView.invalidate()
        // Returning true keeps the MOVE and UP events of the gesture coming to this listener.
        return true
    }

    private fun pickPhoto(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick or a result without a URI keeps the previously picked photo.
        if (resultCode != RESULT_OK || uri == null) return
        // The whole image is read into memory before encoding.
        val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // NO_WRAP produces a single line with no newlines.
        val photo = Base64.encodeToString(bytes, Base64.NO_WRAP)
        // Any code other than PICK_DOCUMENT fills the selfie slot; pickPhoto only uses these two
        // codes.
        if (requestCode == PICK_DOCUMENT) documentPhoto = photo else selfiePhoto = photo
    }

    fun isLeaderGuest(): Boolean {
        val guests = bookingInfo.optJSONArray("guests") ?: JSONArray()
        // A new guest leads when the booking has none yet; an edited one when it is the first
        return if (IS_EDIT_MODE) {
            // Example: editing guest "7" when guests[0].id is "7" gives true; an empty guests
            // array gives false.
            guests.length() > 0 && guests.getJSONObject(0).optString("id") == guestInfo.optString("id")
        } else {
            guests.length() == 0
        }
    }

    fun generateParameters() {
        // A new map each time, so a value removed from the form does not stay from an earlier
        // call.
        guestParams = HashMap()
        guestParams["reservation"] = idBooking
        guestParams["name"] = nameEditText.text.toString()
        guestParams["surname"] = surnameEditText.text.toString()
        selectedNationality?.let { guestParams["nationality"] = it.id }
        selectedDocType?.let { guestParams["document_type"] = it.id }
        guestParams["document_number"] = docNumberEditText.text.toString()
        guestParams["birth_date"] = birthDateEditText.text.toString()
        // checkedItemPosition is INVALID_POSITION when no row is checked, and then the key is left
        // out.
        val purpose = purposeOfStayList.checkedItemPosition
        if (purpose != ListView.INVALID_POSITION) guestParams["purpose_of_stay"] = purposesOfStay[purpose].id
        if (newSignatureAdded) guestParams["signature"] = signature
        documentPhoto?.let { guestParams["biomatch_doc"] = it }
        selfiePhoto?.let { guestParams["biomatch_selfie"] = it }
    }

    /**
     * Puts the server's guest into bookingInfo's guests: appended when added, else in place of the
     * guest with the same id.
     */
    fun updateLocalBooking(guest: JSONObject, added: Boolean) {
        // A missing array is created and stored in bookingInfo so that later reads find it.
        val guests = bookingInfo.optJSONArray("guests") ?: JSONArray().also { bookingInfo.put("guests", it) }
        if (added) {
            guests.put(guest)
        } else {
            for (i in 0 until guests.length()) {
                // put(i, ...) keeps the length unchanged, so the loop stays in bounds; when no id
                // matches, the array is left as it was.
                if (guests.getJSONObject(i).optString("id") == guest.optString("id")) guests.put(i, guest)
            }
        }
    }

    /**
     * Sends the custom inputs for the guest the server returned: PUT over stored values, else POST.
     */
    fun storeCustomFields(guest: JSONObject) {
        // Without a matching form, no request is sent.
        val form = customForm ?: return
        val values = HashMap<String, Any>()
        // Every input is sent under its field name, empty ones included.
        for ((field, input) in customInputs) values[field.name] = input.text.toString()
        // PUT when showCustomValues has loaded stored values, otherwise POST.
        val method = if (customValuesStored) Request.Method.PUT else Request.Method.POST
        ChekinNewAPI.storeUserCustomField(this, guest.getString("id"), form.id, values, method, StoreCustomFieldsCallback)
    }

    fun performPostBioMatchIdentification(completion: () -> Unit) {
        // Opens the loading dialog for the identity check; showErrorMessage hides it.
        showDialogLoading()
        val params = HashMap<String, Any>()
        // Requires documentPhoto to be set, which the submit handler checks before it calls this
        // method.
        params["image"] = documentPhoto!!
        ChekinNewAPI.biomatchIdentification(this, params, PostBioMatchIdentificationCallback(this, completion))
    }

    fun performPostBioMatchPerson(completion: () -> Unit) {
        val params = HashMap<String, Any>()
        // Requires identificationId and selfiePhoto to be set before the call.
        params["identification_id"] = identificationId
        params["image"] = selfiePhoto!!
        ChekinNewAPI.biomatchPerson(this, params, PostBioMatchPersonCallback(this, completion))
    }

    fun performGetBioMatchPerson(personId: String, attemptNumber: Int, completion: () -> Unit) {
        // Waits POLL_DELAY on the main looper before the request; attemptNumber and personId are
        // only handed on to the callback.
        Handler(Looper.getMainLooper()).postDelayed({
            ChekinNewAPI.biomatchPerson(this, personId, GetBioMatchPersonCallback(completion, attemptNumber, this, personId))
        }, POLL_DELAY)
    }

    fun performPostBioMatchCompare(completion: () -> Unit) {
        val params = HashMap<String, Any>()
        params["identification_id"] = identificationId
        params["person_id"] = personId
        // Sends both ids stored by the earlier steps, so identificationId and personId must be set
        // before the call.
        ChekinNewAPI.biomatchCompare(this, params, PostBioMatchCompareCallback(this, completion))
    }

    fun performGetBioMatchCompare(compareId: String, attemptNumber: Int, completion: () -> Unit) {
        // Same one-second delay as the person request, with compareId and attemptNumber handed on
        // to the callback.
        Handler(Looper.getMainLooper()).postDelayed({
            ChekinNewAPI.biomatchCompare(this, compareId, GetBioMatchCompareCallback(completion, attemptNumber, this, compareId))
        }, POLL_DELAY)
    }

    fun showDialogLoading() {
        // Not cancelable, so back presses and outside taps cannot dismiss it while a request is
        // running.
        if (loadingDialog == null) {
            loadingDialog = AlertDialog.Builder(this)
                .setView(ProgressBar(this))
                .setCancelable(false)
                .create()
        }
        loadingDialog!!.show()
    }

    fun hideLoadingDialog() {
        // Does nothing when no dialog has been built.
        loadingDialog?.dismiss()
    }

    /**
     * Tells that the guest was added (and, with identityChecked, that its identity check is done);
     * OK closes the screen.
     */
    fun showDialogSuccess(identityChecked: Boolean) {
        // Not cancelable; the only way out is OK, which closes the screen.
        AlertDialog.Builder(this)
            .setMessage(if (identityChecked) R.string.guest_added_identity_checked else R.string.guest_added)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
            .show()
    }

    /**
     * 1000: the server's messages from the error body, one "field: message" line each.
     * 1001: the identity check did not finish.
     */
    fun showErrorMessage(code: Int, results: JSONObject?) {
        // Hides the loading dialog first, so a failed identity step does not leave it open.
        hideLoadingDialog()
        val message = if (code == 1001) {
            getString(R.string.identity_check_unfinished)
        } else if (results == null) {
            getString(R.string.request_failed)
        } else {
            // Example: {"name": ["Required.", "Too short."], "birth_date": "Bad"} gives "name:
            // Required. Too short." and "birth_date: Bad" on separate lines.
            results.keys().asSequence().joinToString("\n") { key ->
                val value = results.get(key)
                key + ": " + if (value is JSONArray) (0 until value.length()).joinToString(" ") { value.getString(it) } else value.toString()
            }
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.error)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    companion object {
        /**
         * Request codes for pickPhoto that tell the two photo slots apart.
         */
        private const val PICK_DOCUMENT = 1
        private const val PICK_SELFIE = 2
        /**
         * Milliseconds before each delayed identity-check request.
         */
        private const val POLL_DELAY = 1000L
    }
}
