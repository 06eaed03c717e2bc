/*
 * Copies the date picked in a DatePickerDialog into the EditChekin screen's calendar and asks that
 * screen to refresh its date.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.app.DatePickerDialog
import android.widget.DatePicker
import java.util.Calendar

class EditChekinDateSetListener(private val editChekin: EditChekin) :
    DatePickerDialog.OnDateSetListener {
    override fun onDateSet(
        view: DatePicker,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {
        editChekin.myCalendar.set(Calendar.YEAR, year)
        // The picker's month is zero-based, the same as Calendar.MONTH, so no offset is needed.
        editChekin.myCalendar.set(Calendar.MONTH, monthOfYear)
        editChekin.myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        editChekin.updateDate()
    }

}
