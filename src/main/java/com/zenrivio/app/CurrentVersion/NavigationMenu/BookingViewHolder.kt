/*
 * Binds one Booking to its row's views and wires its two taps; BookingsAdapter creates it for view
 * type 0 and calls bind on each reuse.
 */
package com.zenrivio.app.CurrentVersion.NavigationMenu

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrivio.app.CurrentVersion.Activities.AddGuest
import com.zenrivio.app.CurrentVersion.Activities.EditChekin
import com.zenrivio.app.R

/**
 * A booking's row: leader name, check-in date and checked guests of all. Tapping it opens AddGuest,
 * its edit button EditChekin, both with the reservation as "bookingInfo".
 */
class BookingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val leaderTextView: TextView = itemView.findViewById(R.id.leaderNameCellBooking)
    private val dateTextView: TextView = itemView.findViewById(R.id.checkInDateCellBooking)
    private val guestsTextView: TextView = itemView.findViewById(R.id.guestsCellBooking)
    private val editButton: Button = itemView.findViewById(R.id.buttonEditCellBooking)

    /**
     * Called again on each recycled row, so both listeners are replaced each time rather than
     * stacked; optString gives "" for a missing name or date.
     */
    fun bind(booking: Booking) {
        leaderTextView.text = booking.booking.optString("default_leader_full_name")
        dateTextView.text = booking.booking.optString("check_in_date")
        // Shows checked over total, e.g. nCheckedGuests 2 and nGuests 5 give "2/5".
        guestsTextView.text = "${booking.nCheckedGuests}/${booking.nGuests}"
        val context = itemView.context
        itemView.setOnClickListener {
            // The booking JSON is passed as a string, so the opened screen must parse it back.
            context.startActivity(Intent(context, AddGuest::class.java).putExtra("bookingInfo", booking.booking.toString()))
        }
        editButton.setOnClickListener {
            context.startActivity(Intent(context, EditChekin::class.java).putExtra("bookingInfo", booking.booking.toString()))
        }
    }
}
