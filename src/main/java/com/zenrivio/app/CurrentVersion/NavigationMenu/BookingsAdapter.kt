package com.zenrivio.app.CurrentVersion.NavigationMenu

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenrivio.app.CurrentVersion.Activities.AddGuest
import com.zenrivio.app.OldVersionFiles.GuestDocument
import com.zenrivio.app.OldVersionFiles.GuestDocumentViewHolder
import com.zenrivio.app.R

/**
 * One list of Bookings, each followed by its GuestDocuments; a Booking row or a guest row per item.
 * A guest row opens that guest in AddGuest.
 */
class BookingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = ArrayList<Any>()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = if (items[position] is Booking) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) BookingViewHolder(inflater.inflate(R.layout.item_booking, parent, false))
        else GuestDocumentViewHolder(inflater.inflate(R.layout.item_guest_document, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is BookingViewHolder) holder.bind(item as Booking)
        else {
            (holder as GuestDocumentViewHolder).bind(item as GuestDocument)
            // Tapping a guest opens it for editing in its booking, the last booking row above it
            val booking = items.subList(0, position).last { it is Booking } as Booking
            holder.itemView.setOnClickListener {
                val guests = booking.listGuests
                val guest = (0 until guests.length()).map { guests.getJSONObject(it) }.first { it.getString("id") == item.id }
                item.context.startActivity(Intent(item.context, AddGuest::class.java)
                    .putExtra("bookingInfo", booking.booking.toString()).putExtra("guestInfo", guest.toString()))
            }
        }
    }
}
