/*
 * Fetches the housings through ChekinNewAPI and lists their names; PropertiesListCallback calls
 * showHousings on success. The JSONArray is kept so that a tapped row's position indexes the same
 * housing.
 */
package com.zenrivio.app.CurrentVersion.NavigationMenu

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.CurrentVersion.Networking.ChekinNewAPI
import com.zenrivio.app.OldVersionFiles.AddProperty
import com.zenrivio.app.R
import org.json.JSONArray

/**
 * The housings by name. Tapping one opens AddProperty to edit it, the add button opens it empty.
 */
class fragment_Properties : Fragment() {

    lateinit var addButton: Button
    lateinit var listView: ListView
    /**
     * Replaced as a whole by each showHousings call; list positions map one-to-one onto its
     * entries.
     */
    var housings = JSONArray()
    var loaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_properties, container, false)
        addButton = view.findViewById(R.id.buttonAddProperty)
        listView = view.findViewById(R.id.listViewProperties)
        addButton.setOnClickListener { startActivity(Intent(requireContext(), AddProperty::class.java)) }
        // The housing goes to AddProperty as a JSON string under EDIT_PROPERTY.
        listView.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(requireContext(), AddProperty::class.java)
                .putExtra("EDIT_PROPERTY", housings.getJSONObject(position).toString()))
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Loads once per instance, or again when UserProfile.needPropertyReload is set; the flag
        // clears before the reply comes back.
        if (!loaded || UserProfile.needPropertyReload) {
            UserProfile.needPropertyReload = false
            loaded = true
            ChekinNewAPI.getAccommodations(requireActivity(), PropertiesListCallback(this))
        }
    }

    fun showHousings(results: JSONArray) {
        // Returns if the reply arrives after the fragment is detached; a missing name shows as an
        // empty row.
        val context = context ?: return
        housings = results
        val names = (0 until results.length()).map { results.getJSONObject(it).optString("name") }
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, names)
    }
}
