/*
 * Loads reservations page by page through ChekinNewAPI into BookingsAdapter's single list.
 * onResume decides whether to reload, loadPage builds the query, and BookingsPageCallback calls
 * showBookings and then loadPage for the next page until the reply's next is null. The companion
 * keeps the applied filters between instances.
 */
package com.zenrivio.app.CurrentVersion.NavigationMenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.CurrentVersion.Networking.ChekinNewAPI
import com.zenrivio.app.OldVersionFiles.GuestDocument
import com.zenrivio.app.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * The bookings, each followed by its guests, filtered by UserProfile.searchByTime and
 * searchByStatus.
 */
class fragment_Booking : Fragment() {

    lateinit var filtersButton: Button
    lateinit var recyclerView: RecyclerView
    val adapter = BookingsAdapter()
    /**
     * False in each new instance, so a freshly shown tab always loads once.
     */
    var loaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_booking, container, false)
        filtersButton = view.findViewById(R.id.buttonFiltersBooking)
        recyclerView = view.findViewById(R.id.recyclerViewBookings)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // FiltersFragment replaces this one in the same container, so this instance is discarded.
        filtersButton.setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentNavigation, FiltersFragment(), "Filters Fragment").commit()
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        if (!loaded || UserProfile.needBookingReload || UserProfile.filtersChanges) {
            // FiltersFragment writes searchByTime/searchByStatus on every tap; only apply
            // (filtersChanges) keeps them. Otherwise, as after its back button, the last applied
            // ones come back.
            if (UserProfile.filtersChanges) {
                appliedTime = UserProfile.searchByTime
                appliedStatus = UserProfile.searchByStatus
            } else {
                UserProfile.searchByTime = appliedTime
                UserProfile.searchByStatus = appliedStatus
            }
            // The flags clear before the request starts, so a failed load is not retried until a
            // flag is set again.
            UserProfile.filtersChanges = false
            UserProfile.needBookingReload = false
            loaded = true
            loadPage(1)
        }
    }

    fun loadPage(page: Int) {
        // Returns once detached, which also ends the chain of next-page requests.
        val activity = activity ?: return
        // Empty filters are dropped; with searchByTime "t" and an empty status, page 2 gives
        // "t&page=2".
        val query = listOf(UserProfile.searchByTime, UserProfile.searchByStatus, "page=$page")
            .filter { it.isNotEmpty() }.joinToString("&")
        ChekinNewAPI.getCheckinsByPage(activity, "reservations/?$query", page, BookingsPageCallback(this, page))
    }

    /** Adds one page of reservations, each as a Booking followed by its guests' rows. */
    fun showBookings(results: JSONArray, page: Int) {
        val context = context ?: return
        // Page 1 starts a new listing, so the old rows go; later pages append.
        if (page == 1) adapter.items.clear()
        for (i in 0 until results.length()) {
            val json: JSONObject = results.getJSONObject(i)
            val guests = json.optJSONArray("guests") ?: JSONArray()
            // Missing counts fall back to 0 for guests_count and to the guests array's length for
            // registered ones.
            val booking = Booking(json.getString("id"), json.optInt("guests_count"),
                json.optInt("registered_guests_count", guests.length()), json, guests, false)
            adapter.items.add(booking)
            for (g in 0 until guests.length()) {
                val guest = guests.getJSONObject(g)
                // getString throws if a guest lacks id; BookingsAdapter matches guests by this id.
                adapter.items.add(GuestDocument(guest.optString("full_name"), guest.getString("id"), context))
            }
        }
        adapter.notifyDataSetChanged()
    }

    companion object {
        /** The filters last applied, kept across the fragment instances that the menu creates. */
        var appliedTime = ""
        var appliedStatus = ""
    }
}
