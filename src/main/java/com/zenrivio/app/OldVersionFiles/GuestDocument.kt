package com.zenrivio.app.OldVersionFiles

import android.content.Context

/**
 * One guest row under a booking: the name shown and the guest id whose police part the row opens.
 */
class GuestDocument(val name: String, val id: String, val context: Context)
