package com.zenrivio.app.CurrentVersion.NavigationMenu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenrivio.app.OldVersionFiles.GuestDocument
import com.zenrivio.app.OldVersionFiles.GuestDocumentViewHolder
import com.zenrivio.app.R

/**
 * One list of Bookings, each followed by its GuestDocuments; a Booking row or a guest row per item.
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
        else (holder as GuestDocumentViewHolder).bind(item as GuestDocument)
    }
}
