/*
 * Lets the user pick a new check-in date for a booking and saves it. The stored date is parsed
 * into myCalendar, shown with sdfEuropean and sent with sdfAmerican. EditChekinSaveCallback
 * handles the save result.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.CurrentVersion.Networking.ChekinNewAPI
import com.zenrivio.app.R
import org.json.JSONObject
import java.util.Calendar

/**
 * Changes the check-in date of the booking passed as the "bookingInfo" extra.
 */
class EditChekin : AppCompatActivity() {
    lateinit var dateEditChekinEditText: EditText
    lateinit var buttonSaveEditChekin: Button
    lateinit var bookingInfo: JSONObject
    /**
     * The single date this screen works on: set from the booking, changed by the picker, read when
     * saving.
     */
    val myCalendar: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_chekin)
        dateEditChekinEditText = findViewById(R.id.dateEditChekinEditText)
        buttonSaveEditChekin = findViewById(R.id.buttonSaveEditChekin)

        bookingInfo = JSONObject(intent.getStringExtra("bookingInfo"))
        // parse reads the leading yyyy-MM-dd, so a date-time value works as well.
        myCalendar.time = UserProfile.sdfAmerican.parse(bookingInfo.getString("check_in_date"))
        // The field shows the date with sdfEuropean, which is not the format used for sending.
        updateDate()

        dateEditChekinEditText.setOnClickListener {
            // The picker opens on the calendar's current date; its month is zero-based, as
            // Calendar.MONTH is.
            DatePickerDialog(
                this, EditChekinDateSetListener(this), myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        buttonSaveEditChekin.setOnClickListener {
            val params = HashMap<String, Any>()
            // The date is sent with the same sdfAmerican format it was parsed with, so only the
            // date part is sent.
            params["check_in_date"] = UserProfile.sdfAmerican.format(myCalendar.time)
            ChekinNewAPI.updateChekin(this, bookingInfo.getString("id"), params, EditChekinSaveCallback(this))
        }
    }

    fun updateDate() {
        dateEditChekinEditText.setText(UserProfile.sdfEuropean.format(myCalendar.time))
    }
}
