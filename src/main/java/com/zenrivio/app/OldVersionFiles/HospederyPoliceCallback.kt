/*
 * Fills the police accommodation dropdown on an AddProperty screen from a JSON array of objects
 * that each carry subhouse_name and subhouse_code. The entries are appended to listCodeHostelry,
 * then copied into two parallel name and code lists, and the names feed the dropdown adapter. A
 * null response leaves the screen untouched, and the success flag is never read.
 */
package com.zenrivio.app.OldVersionFiles

import android.animation.LayoutTransition
import android.graphics.Color
import android.graphics.PorterDuff
import android.widget.ArrayAdapter
import com.zenrivio.app.R
import org.json.JSONArray
import org.json.JSONObject

class HospederyPoliceCallback(private val addProperty: AddProperty) : (JSONArray?, Boolean) -> Unit {
    override fun invoke(response: JSONArray?, requestSucceeded: Boolean) {
        if(response != null){

            // Each element must be a JSONObject or the cast throws.
            for (i in 0..response.length()-1) {
                addProperty.listCodeHostelry?.add(response[i] as JSONObject)
            }

            // Walks all of listCodeHostelry, not only the new entries, and needs it non-null here.
            for (i in 0..addProperty.listCodeHostelry!!.size-1)
            {
                val obj = addProperty.listCodeHostelry!![i] as JSONObject
                val nameHospedery = obj.getString("subhouse_name")
                addProperty.namePoliceHospedery.add(nameHospedery)
                val codeHospedery = obj.getString("subhouse_code")
                addProperty.codePoliceHospedery.add(codeHospedery)
            }
            addProperty.hospederyPoliceEditText.isEnabled = true
            addProperty.hospederyPoliceEditText = addProperty.findViewById(R.id.hospederyPoliceAdProEditText)
            val adapter = ArrayAdapter(addProperty, R.layout.item_dropdown, addProperty.namePoliceHospedery)

            val drawable = addProperty.hospederyPoliceEditText.dropDownBackground
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            addProperty.hospederyPoliceEditText.setAdapter(adapter)
            // Names and codes are appended in pairs, so position 1, the second name, also indexes
            // the second code.
            addProperty.hospederyPoliceEditText.setOnItemClickListener { parent, view, position, id ->
                addProperty.hospederyPoliceIndex = position
                addProperty.hospederyPoliceView.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
                addProperty.hospederyPoliceView.setBackgroundColor(Color.parseColor("#ffffff"))
                addProperty.hospederyPoliceEditText.setBackgroundResource(R.drawable.edittext_bottom_line)
            }
        }
    }
}
