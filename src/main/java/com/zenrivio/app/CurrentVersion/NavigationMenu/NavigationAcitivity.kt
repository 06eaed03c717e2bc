/*
 * Each tab button creates a new fragment instance, so state that must outlive a tab switch is kept
 * in companion objects or UserProfile, not in the fragment.
 */
package com.zenrivio.app.CurrentVersion.NavigationMenu

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zenrivio.app.R

/**
 * The menu: the bookings or the properties in fragmentNavigation. The "selectedTab" extra picks
 * the first one shown, 0 the bookings and 1 the properties.
 */
class NavigationAcitivity : AppCompatActivity() {

    lateinit var bookingsButton: Button
    lateinit var propertiesButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)
        bookingsButton = findViewById(R.id.buttonBookingsNavigation)
        propertiesButton = findViewById(R.id.buttonPropertiesNavigation)
        bookingsButton.setOnClickListener { showFragment(fragment_Booking()) }
        propertiesButton.setOnClickListener { showFragment(fragment_Properties()) }

        // Only on first creation: after recreation the FragmentManager restores the shown fragment
        // itself. A missing extra defaults to 0, the bookings.
        if (savedInstanceState == null) {
            showFragment(if (intent.getIntExtra("selectedTab", 0) == 1) fragment_Properties() else fragment_Booking())
        }
    }

    fun showFragment(fragment: Fragment) {
        // replace drops whatever the container holds and adds no back stack entry, so Back leaves
        // the activity.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentNavigation, fragment).commit()
    }
}
