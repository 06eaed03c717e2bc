/*
 * Shows one guest as a child row of an expandable list. bind sets the guest's name and stores its
 * id and context. The PDF button then uses both to request the guest's part file and open its
 * permalink in a PDF viewer through a chooser. bind must run before any click, because reading the
 * lateinit id or context unset throws.
 */
package com.zenrivio.app.OldVersionFiles

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zenrivio.app.CurrentVersion.Networking.ChekinNewAPI
import com.zenrivio.app.R
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder

class GuestDocumentViewHolder(itemView: View): ChildViewHolder(itemView) {
    private val mTextView: TextView = itemView.findViewById(R.id.guestNameCellGuestDocument)
    private val buttonPDFGuest: Button = itemView.findViewById(R.id.buttonPDFCellGuestDocument)
    lateinit var id: String
    lateinit var context: Context
    init {
        // Fetches the guest's part document and opens it as a PDF
        buttonPDFGuest.setOnClickListener {
            ChekinNewAPI.getPartGuest(this.context, this.id) { response, success ->
                if (success) {
                    val fileIntent = android.content.Intent(android.content.Intent.ACTION_VIEW)
                    fileIntent.setDataAndType(Uri.parse(response?.getString("part_file_permalink")), "application/pdf")
                    // NO_HISTORY keeps the viewer activity off the back stack once the user leaves
                    // it.
                    fileIntent.flags = android.content.Intent.FLAG_ACTIVITY_NO_HISTORY
                    val intent = android.content.Intent.createChooser(fileIntent, "Open File")
                    try {
                        // The chooser lets the user pick any installed app that handles PDFs.
                        context.startActivity(intent)
                    } catch (e: android.content.ActivityNotFoundException) {
                        // No app available to open the PDF
                    }
                }
            }
        }

    }

    fun bind(guestDocument: GuestDocument) {
        mTextView.text = guestDocument.name
        this.id = guestDocument.id
        this.context = guestDocument.context
    }

}
