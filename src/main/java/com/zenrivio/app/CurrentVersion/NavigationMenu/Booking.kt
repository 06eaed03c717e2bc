/*
 * Holds one booking: its id, JSON record, guest list, guest and checked-guest counts and an error
 * flag.
 */
package com.zenrivio.app.CurrentVersion.NavigationMenu

import org.json.JSONArray
import org.json.JSONObject

class Booking (bookingIDParam : String, ng:Int, nCG: Int, book: JSONObject, listG: JSONArray, err:Boolean){
    var bookingId : String = ""
    var booking = JSONObject()
    var nGuests = 0
    var nCheckedGuests = 0
    var listGuests = JSONArray()
    var hasError = false
    /**
     * Stores the passed JSON instances themselves, not copies.
     */
    init {
        bookingId = bookingIDParam
        nGuests = ng
        nCheckedGuests = nCG
        booking = book
        listGuests = listG
        hasError = err
    }
}
