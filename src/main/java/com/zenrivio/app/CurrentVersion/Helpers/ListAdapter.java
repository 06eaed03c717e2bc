/*
 * Builds list rows from the layout passed to the constructor and puts each string item into the
 * CheckedTextView with id text1 in that row.
 */
package com.zenrivio.app.CurrentVersion.Helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.zenrivio.app.R;

import java.util.List;

public class ListAdapter extends ArrayAdapter<String> {
    private int resourceLayout;
    private Context mContext;

    public ListAdapter(Context mContext, int resource, List<String> items) {
        super(mContext, resource, items);
        this.resourceLayout = resource;
        this.mContext = mContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row is reused as it is, and a new row is inflated only when none is given;
        // the null parent means layout params from the XML root are not applied.
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(resourceLayout, null);
        }

        // The layout must hold a CheckedTextView with id text1, or this lookup returns null or the
        // wrong type and the row fails.
        CheckedTextView txt = v.findViewById(R.id.text1);
        txt.setText(getItem(position));


        return v;
    }
}
