/*
 * Lets the user pick one time filter (upcoming, past or a custom date range) and one status filter
 * (complete or incomplete) for the bookings list. The result is stored as query-string fragments
 * in UserProfile.searchByTime and UserProfile.searchByStatus. Each option is an ImageView whose
 * isSelected flag is the real state: a tap first runs clearTime or clearStatus to deselect the
 * rest of its group, then toggles the tapped option, then calls checkImages to rebuild both
 * strings and all backgrounds from the flags. The custom range comes from a dialog with two date
 * pickers that share myCalendar. Back and apply both replace this fragment with fragment_Booking,
 * setting UserProfile.filtersChanges to false or true.
 */
package com.zenrivio.app.CurrentVersion.NavigationMenu

import android.animation.LayoutTransition
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.R
import io.refiner.Refiner
import java.util.Calendar
import java.util.Date

class FiltersFragment : Fragment() {


    /**
     * Option icons and labels; the icons' isSelected flags are what checkImages reads, so the
     * backgrounds always follow them after each rebuild.
     */
    lateinit var imgIncomplete: ImageView
    lateinit var imgComplete: ImageView
    lateinit var txtTop: TextView
    lateinit var imageViewBack: ImageView
    lateinit var applyFilter: Button
    lateinit var imgUpcoming: ImageView
    lateinit var txtUpcoming: TextView
    lateinit var imgPast: ImageView
    lateinit var imgCustom: ImageView
    lateinit var txtPast: TextView
    lateinit var txtCustom: TextView
    lateinit var txtIncomplete: TextView
    lateinit var txtComplete: TextView
    /**
     * Dialog views are looked up again on every showDialogFilterDate call, so they always point at
     * the most recently built dialog.
     */
    lateinit var  dialogFilterDate : Dialog
    lateinit var  cancelButton : ImageView
    lateinit var cancelButtonFilterDate: Button
    lateinit var removeFilterButtonFilterDate: Button
    lateinit var filterButtonFilterDate : Button
    lateinit var dateFromView:     RelativeLayout
    lateinit var dateFromEditText: EditText
    lateinit var dateToEditText: EditText
    lateinit var dateToView: RelativeLayout
    /**
     * Both pickers read and write this one calendar, so the end-date picker opens at whatever date
     * was picked last, normally the start date.
     */
    val myCalendar: Calendar = Calendar.getInstance()
    /**
     * Both start as the fragment's creation time and are replaced only by updateFromDate and
     * updateToDate; checkImages formats them for the custom range.
     */
    var dateFromDate = Date()
    var dateToDate = Date()
    /**
     * Same dates in sdfAmerican format with slashes turned into dashes, kept next to the Date
     * values.
     */
    var dateFromSelected = ""
    var dateToSelected = ""




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)



    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_filters, container, false)
        txtTop = view.findViewById(R.id.textView21)
        imageViewBack = view.findViewById(R.id.imageViewback)
        imgUpcoming = view.findViewById(R.id.imgUpcoming)
        txtUpcoming = view.findViewById(R.id.txtUpcoming)
        // Example: Upcoming is selected and Past is tapped; clearTime(imgPast) clears Upcoming and
        // Custom, Past flips to true, and checkImages sets searchByTime to the check_in_date_until
        // form. Tapping a selected option flips it back off, which leaves searchByTime empty.
        imgUpcoming.setOnClickListener { view ->
            clearTime(imgUpcoming)
            imgUpcoming.isSelected = !imgUpcoming.isSelected
            checkImages()
        }

        // Labels repeat their icon's handler so either one can be tapped.
        txtUpcoming.setOnClickListener { view ->
            clearTime(imgUpcoming)
            imgUpcoming.isSelected = !imgUpcoming.isSelected
            checkImages()
        }

        imgPast = view.findViewById(R.id.imgPast)
        txtPast = view.findViewById(R.id.txtPast)

        imgPast.setOnClickListener {view ->
            clearTime(imgPast)
            imgPast.isSelected = !imgPast.isSelected
            checkImages()
        }

        txtPast.setOnClickListener {view ->
            clearTime(imgPast)
            imgPast.isSelected = !imgPast.isSelected
            checkImages()
        }


        imgCustom = view.findViewById(R.id.imgCustom)
        txtCustom = view.findViewById(R.id.txtCustom)

        // Custom is never toggled here. It becomes selected only when the dialog's filter button
        // calls checkImages. clearTime runs straight away because show() does not wait for the
        // dialog, and checkImages then drops the cleared option from searchByTime, so a cancelled
        // dialog leaves no time filter.
        imgCustom.setOnClickListener {
           // If Custom is already selected no dialog opens, clearTime(imgCustom) leaves it
           // selected and checkImages is skipped, so tapping Custom again keeps the range; it is
           // cleared by choosing Upcoming or Past.
           if(!imgCustom.isSelected){
               showDialogFilterDate()
           }

            clearTime(imgCustom)
            if(!imgCustom.isSelected) checkImages()

        }


        // Same flow as the icon handler above.
        txtCustom.setOnClickListener { view ->
            if(!imgCustom.isSelected){
                showDialogFilterDate()
              }
            clearTime(imgCustom)
            if(!imgCustom.isSelected) checkImages()
        }


        imgIncomplete = view.findViewById(R.id.imgIncomplete)
        txtIncomplete = view.findViewById(R.id.txtIncomplete)

        // Status group follows the same clear, toggle, rebuild order, so at most one of Complete
        // and Incomplete is selected.
        imgIncomplete.setOnClickListener { view ->
            clearStatus(imgIncomplete)
            imgIncomplete.isSelected = !imgIncomplete.isSelected
            checkImages()
        }

        txtIncomplete.setOnClickListener { view ->
            clearStatus(imgIncomplete)
            imgIncomplete.isSelected = !imgIncomplete.isSelected
            checkImages()
        }

        imgComplete = view.findViewById(R.id.imgComplete)
        txtComplete = view.findViewById(R.id.txtComplete)

        imgComplete.setOnClickListener { view ->
            clearStatus(imgComplete)
            imgComplete.isSelected = !imgComplete.isSelected
            checkImages()
        }

        txtComplete.setOnClickListener { view ->
            clearStatus(imgComplete)
            imgComplete.isSelected = !imgComplete.isSelected
            checkImages()
        }

         // A single fragment_Booking instance is built per view creation and shared by the back
         // and apply handlers.
         val fragment  =  fragment_Booking()
        imageViewBack.setOnClickListener { view ->
            try {
            // Back reports no change, apply reports a change; searchByTime and searchByStatus
            // already hold whatever checkImages last built in both cases. Failures such as a
            // detached activity are only logged.
            UserProfile.filtersChanges=false


            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentNavigation, fragment, "Bookings Fragment").commit()
            }catch (e:Exception){
                Log.e("Chekin", "Exception " + e.localizedMessage)
            }
        }

        Log.e("Refiner","track event open_filter")
        // Sent every time the view is created, not only on first open.
        Refiner.trackEvent("open_filter")

        applyFilter = view.findViewById(R.id.applyFilter)

        applyFilter.setOnClickListener { view ->
            try {
                Log.e("Refiner","track event filter_added")
                Refiner.trackEvent("filter_added")
                UserProfile.filtersChanges=true
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                transaction.replace(R.id.fragmentNavigation, fragment, "Bookings Fragment").commit()
            }catch (e:Exception){
                Log.e("Chekin", "Exception " + e.localizedMessage)
            }
        }




        // The custom string carries both keys, so finding both means Custom; one key alone maps
        // back to Upcoming (from) or Past (until). This reads whatever string the last checkImages
        // call stored.
        if(UserProfile.searchByTime.contains("check_in_date_from") && UserProfile.searchByTime.contains("check_in_date_until"))
        {
            imgCustom.background =  ContextCompat.getDrawable(requireActivity(), R.drawable.layout_bolder_fill)
            imgCustom.isSelected=true
        }
        else {
            if (UserProfile.searchByTime.contains("check_in_date_from")) {
                imgUpcoming.background =
                    ContextCompat.getDrawable(requireActivity(), R.drawable.layout_bolder_fill)
                imgUpcoming.isSelected = true
            }

            if (UserProfile.searchByTime.contains("check_in_date_until")) {
                imgPast.background =
                    ContextCompat.getDrawable(requireActivity(), R.drawable.layout_bolder_fill)
                imgPast.isSelected = true
            }
        }


        // The equals sign matters: "complete_status=INCOMPLETE" contains "COMPLETE" but not
        // "=COMPLETE", so an incomplete filter does not also light up Complete.
        if(UserProfile.searchByStatus.contains("=COMPLETE"))
        {
            imgComplete.background =  ContextCompat.getDrawable(requireActivity(), R.drawable.layout_bolder_fill)
            imgComplete.isSelected=true
        }

        if(UserProfile.searchByStatus.contains("=INCOMPLETE"))
        {
            imgIncomplete.background =  ContextCompat.getDrawable(requireActivity(), R.drawable.layout_bolder_fill)
            imgIncomplete.isSelected=true
        }

        return view

    }

    override fun onResume() {

        // Screen tracking runs on each resume, including returns from other screens.
        super.onResume()

        Log.e("Refiner","track screen filters")
        Refiner.trackScreen("filters")

    }




    /**
     * Deselects and resets the background of every status option except img, leaving img untouched
     * so the caller can toggle it.
     */
    fun clearStatus(img:ImageView){

        if(img!=imgIncomplete)

        {
            imgIncomplete.background =  ContextCompat.getDrawable(requireActivity(), R.drawable.layout_border)
            imgIncomplete.isSelected=false
        }

        if(img!=imgComplete)

        {
            imgComplete.background =  ContextCompat.getDrawable(requireActivity(), R.drawable.layout_border)
            imgComplete.isSelected=false
        }

    }

    /**
     * Same as clearStatus for the three time options; passing imgCustom clears Upcoming and Past
     * only.
     */
    fun clearTime(img:ImageView){



        if(img!=imgUpcoming)

        {
            imgUpcoming.background =  ContextCompat.getDrawable(requireActivity(), R.drawable.layout_border)
            imgUpcoming.isSelected=false
        }

        if(img!=imgPast)

        {
            imgPast.background =  ContextCompat.getDrawable(requireActivity(), R.drawable.layout_border)
            imgPast.isSelected=false
        }

        if(img!=imgCustom)

        {
            imgCustom.background =  ContextCompat.getDrawable(requireActivity(), R.drawable.layout_border)
            imgCustom.isSelected=false
        }

    }


    /**
     * Builds a new full-screen dialog on each call. Its filter button starts half transparent and
     * unclickable and is enabled only once both date fields hold text. Any exception while
     * building is logged and the dialog may not appear.
     */
    private fun showDialogFilterDate() {

        try {
            dialogFilterDate = Dialog(requireContext())
            dialogFilterDate.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogFilterDate.setContentView(R.layout.custom_dialog_datefilter)
            // Window attributes are changed in place before the final setAttributes call applies
            // them together with the size.
            dialogFilterDate.getWindow()!!.getAttributes().windowAnimations =
                R.style.MyAnimation_Window
            dialogFilterDate.getWindow()!!.getAttributes().gravity = Gravity.CENTER_VERTICAL
            dialogFilterDate.window!!.setBackgroundDrawableResource(android.R.color.white)

            filterButtonFilterDate = dialogFilterDate.findViewById(R.id.buttonFilterFilterDate)
            filterButtonFilterDate.isClickable= false
            filterButtonFilterDate.alpha = 0.5F

            // A dim amount of zero leaves the fragment behind the dialog undimmed.
            dialogFilterDate.getWindow()!!.setDimAmount(0f);

            cancelButton = dialogFilterDate.findViewById<ImageView>(R.id.cancelButton)

            cancelButtonFilterDate = dialogFilterDate.findViewById(R.id.buttonCancelFilterDate)

            cancelButtonFilterDate.setStateListAnimator(null)


            // Closing from the icon leaves imgCustom unselected, so no custom range is stored.
            cancelButton.setOnClickListener{

                dialogFilterDate.dismiss()

            }



            val window = dialogFilterDate.window
            val wlp = window!!.attributes.apply {
                gravity = Gravity.CENTER_VERTICAL
            }

            val location = IntArray(2)
            this.txtTop.getLocationInWindow(location)
            // Size comes from the system display metrics, so the dialog spans the whole physical
            // display rather than the activity window.
            wlp.width = Resources.getSystem().displayMetrics!!.widthPixels
            wlp.height = (Resources.getSystem().displayMetrics!!.heightPixels )



            window.setAttributes(wlp)



            dateFromEditText = dialogFilterDate.findViewById(R.id.dateFromFilterEditText)
            dateFromView = dialogFilterDate.findViewById(R.id.dateFromFilterView)

            // Picking a start date also empties an existing end date and disables filtering again,
            // because the old end date may now fall before the new start; the end field is then
            // enabled.
            val dateFrom =
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    myCalendar.set(Calendar.YEAR, year)
                    myCalendar.set(Calendar.MONTH, monthOfYear)
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    updateFromDate()
                    // Runs after updateFromDate, so if an end date was set the button is briefly
                    // enabled there and disabled again here.
                    if(!dateToEditText.getText().isNullOrBlank()) {
                        dateToEditText.setText("")
                        filterButtonFilterDate.isClickable= false
                        filterButtonFilterDate.alpha = 0.5F
                    }
                    dateToEditText.setEnabled(true)

                }

            dateFromEditText.setOnClickListener {
                try {
                    // Opens at the calendar's current date, which after an end-date pick is the
                    // end date, not the previous start.
                    DatePickerDialog(
                        requireActivity(),R.style.datePickerTheme, dateFrom, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)
                    ).show()
                }catch (e:Exception){
                    Log.e("Chekin","Exception "+e.localizedMessage)
                }
            }


            dateToEditText = dialogFilterDate.findViewById(R.id.dateToFilterEditText)
            dateToView = dialogFilterDate.findViewById(R.id.dateToFilterView)

            // Only records the date; any start date stays, since the end picker cannot go below
            // it.
            val dateTo = object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    view: DatePicker, year: Int,
                    monthOfYear: Int, dayOfMonth: Int
                ) {
                    myCalendar.set(Calendar.YEAR, year)
                    myCalendar.set(Calendar.MONTH, monthOfYear)
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    updateToDate()
                }

            }

            dateToEditText.setOnClickListener {
                try {

                    // Built fresh on each tap so minDate reflects the start date chosen most
                    // recently.
                    val datePickerDialog =
                        DatePickerDialog(
                            requireActivity(),R.style.datePickerTheme, dateTo,
                            myCalendar.get(Calendar.YEAR),
                            myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)
                        )

                    // The end date cannot be earlier than the chosen start date
                    datePickerDialog.datePicker.minDate = dateFromDate.time
                    datePickerDialog.show()
                }catch (e:Exception){
                    Log.e("Chekin","Exception "+e.localizedMessage)
                }
            }

               // show() returns at once, so the listeners set below are attached before the user
               // can press anything.
               dialogFilterDate.show()

                cancelButtonFilterDate.setOnClickListener {
                // Cancel, like Remove and the close icon, closes without selecting Custom, leaving
                // the time filter as already cleared.
                dialogFilterDate.cancel()
            }

                removeFilterButtonFilterDate = dialogFilterDate.findViewById(R.id.buttonRemoveFilterDate)

                removeFilterButtonFilterDate.setOnClickListener{
                dialogFilterDate.dismiss()
            }

                // The only path that selects Custom; checkImages then builds the range string from
                // dateFromDate and dateToDate.
                filterButtonFilterDate.setOnClickListener {

                dialogFilterDate.dismiss()

                imgCustom.background =  ContextCompat.getDrawable(requireActivity(), R.drawable.layout_bolder_fill)
                imgCustom.isSelected=true
                checkImages()

            }
                // setOnClickListener makes the button clickable again: it stays unclickable until
                // both dates are picked.
                filterButtonFilterDate.isClickable= false

        }catch (e:Exception){
            // Logged only; a partly built dialog is not cleaned up.
            Log.e("Chekin", "Exception" +e.localizedMessage)
        }
    }

        /**
         * Stores the start date, shows it in sdfEuropean form with dashes, and re-evaluates
         * whether the filter button may be used.
         */
        private fun updateFromDate(){
        try {
            dateFromDate = myCalendar.time
            dateFromEditText.setText(UserProfile.sdfEuropean.format(myCalendar.time).replace("/", "-"))
            dateFromSelected = UserProfile.sdfAmerican.format(myCalendar.time).replace("/", "-")
            // Enables animation of size changes on the field container when its styling changes.
            dateFromView.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
            dateFromView.setBackgroundColor(Color.parseColor("#ffffff"))
            dateFromEditText.setBackgroundResource(R.drawable.edittext_bottom_line)
            // The button needs both fields non-blank; blank text counts as missing.
            if(!dateFromEditText.getText().isNullOrBlank() && !dateToEditText.getText().isNullOrBlank()) {
                filterButtonFilterDate.isClickable= true
                filterButtonFilterDate.alpha = 1F
                }
            else{
                filterButtonFilterDate.isClickable= false
                filterButtonFilterDate.alpha = 0.5F
                }

        } catch (e:Exception){
            Log.e("Chekin", "Exception "+ e.localizedMessage)
        }
    }

    /**
     * Mirror of updateFromDate for the end field, without its exception guard.
     */
    fun updateToDate(){

        dateToDate = myCalendar.time
        dateToEditText.setText(UserProfile.sdfEuropean.format(myCalendar.time).replace("/", "-"))
        dateToSelected = UserProfile.sdfAmerican.format(myCalendar.time).replace("/", "-")
        dateToView.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        dateToView.setBackgroundColor(Color.parseColor("#ffffff"))
        dateToEditText.setBackgroundResource(R.drawable.edittext_bottom_line)
        if(!dateFromEditText.getText().isNullOrBlank() && !dateToEditText.getText().isNullOrBlank()) {
            filterButtonFilterDate.isClickable= true
            filterButtonFilterDate.alpha = 1F
            }
        else{
            filterButtonFilterDate.isClickable= false
            filterButtonFilterDate.alpha = 0.5F
            }

    }

    /**
     * Rebuilds both filter strings and every background from the isSelected flags. Later branches
     * overwrite earlier ones, but the clear functions keep at most one option selected per group.
     * Example: Custom from day D to day E gives
     * "check_in_date_from=DT00:00:00&check_in_date_until=ET23:59:59", so the end day is included
     * in full. Upcoming and Past both use midnight at the start of the current day as their bound.
     */
    fun checkImages() {
        // Resetting first means a group with nothing selected ends up as an empty string.
        UserProfile.searchByTime = ""
        UserProfile.searchByStatus = ""
        if (imgUpcoming.isSelected) {
            UserProfile.searchByTime = "check_in_date_from="+UserProfile.sdfAmerican.format(Date()) + "T00:00:00"
            imgUpcoming.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.layout_bolder_fill)
        } else {
            imgUpcoming.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.layout_border)
        }

        if (imgPast.isSelected) {
            UserProfile.searchByTime = "check_in_date_until="+UserProfile.sdfAmerican.format(Date()) + "T00:00:00"
            imgPast.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.layout_bolder_fill)
        } else {
            imgPast.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.layout_border)
        }


        if (imgCustom.isSelected) {
            UserProfile.searchByTime = "check_in_date_from="+UserProfile.sdfAmerican.format(dateFromDate) + "T00:00:00"+"&check_in_date_until="+UserProfile.sdfAmerican.format(dateToDate) + "T23:59:59"
            imgCustom.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.layout_bolder_fill)
        } else {
            imgCustom.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.layout_border)
        }


        if (imgIncomplete.isSelected) {
            // Status strings use the "=COMPLETE" and "=INCOMPLETE" forms that onCreateView checks
            // for when restoring the selection.
            UserProfile.searchByStatus = "complete_status=INCOMPLETE"
            imgIncomplete.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.layout_bolder_fill)
        } else {
            imgIncomplete.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.layout_border)
        }


        if (imgComplete.isSelected) {
            imgComplete.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.layout_bolder_fill)
            UserProfile.searchByStatus = "complete_status=COMPLETE"
        } else {
            imgComplete.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.layout_border)
        }


    }


}
