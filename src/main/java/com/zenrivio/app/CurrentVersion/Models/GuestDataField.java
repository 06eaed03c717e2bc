/*
 * Wraps one form field view with a map from country to requirement level, and switches the field's
 * visibility and an optional marker on its labels. hide takes the field out of the layout. show
 * makes the field visible and, when the country maps to optional, appends the localized optional
 * string to each direct TextView child that lacks it. showMandatory makes the field visible and
 * strips that string again. Both methods read the string through ChekinApplication.getAppContext,
 * so that context must be available first.
 */
package com.zenrivio.app.CurrentVersion.Models;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivio.app.ChekinApplication;
import com.zenrivio.app.R;

import java.util.HashMap;
import java.util.Map;

public class GuestDataField {
    View mainField;
    /**
     * The constructor replaces this empty map with the caller's map; a null map would make show
     * and showMandatory throw.
     */
    Map<String, ChekinMandatory> countryAvailability=new HashMap<>();

    public GuestDataField(View field, Map<String, ChekinMandatory> availability){
        mainField=field;
        countryAvailability=availability;
    }

    public View getMainField(){
        return mainField;
    }
    public Map<String, ChekinMandatory> getCountryAvailability() {
        return countryAvailability;
    }

    public void hide(){
        mainField.setVisibility(View.GONE);
    }

    public void show(String country){
        mainField.setVisibility(View.VISIBLE);
        // A country missing from the map gives null, which, like mandatory or notmandatory, leaves
        // the labels unchanged.
        ChekinMandatory mode = countryAvailability.get(country);
        if (mode != null && mode == ChekinMandatory.optional) { //set to optional
            if(mainField instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) mainField; //cast as view group
                // Only direct children are checked, but a TextView subclass such as an EditText
                // also gets the suffix.
                for (int f = 0; f < vg.getChildCount(); ++f) {
                    View v = vg.getChildAt(f); //get field's one of the children
                    if (v instanceof TextView) {
                        TextView ftext = (TextView) v;
                        String label = ftext.getText().toString();
                        // The contains check keeps repeated calls from stacking the suffix: Phone
                        // becomes Phone, a space, then the optional text, only once.
                        if (!label.contains(ChekinApplication.getAppContext().getString(R.string.optional))) {
                            ftext.setText(label + " " + ChekinApplication.getAppContext().getString(R.string.optional));
                        }
                    }
                }
            }
        }
    }

    public void showMandatory(String country){
        mainField.setVisibility(View.VISIBLE);
        ChekinMandatory mode = countryAvailability.get(country);
        if(mode!=null && mode==ChekinMandatory.optional){ //remove the optional label

            if(mainField instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) mainField; //cast as view group
                for (int f = 0; f < vg.getChildCount(); ++f) {
                    View v = vg.getChildAt(f); //get field's one of the children
                    if (v instanceof TextView) {
                        TextView ftext = (TextView) v;
                        String label = ftext.getText().toString();
                        if (label.contains(ChekinApplication.getAppContext().getString(R.string.optional))) {
                            // Only the optional text is removed, so the space that show added
                            // stays, and Phone ends with a trailing space.
                            ftext.setText(label.replace(ChekinApplication.getAppContext().getString(R.string.optional), ""));
                        }
                    }
                }
            }
        }
    }

}
