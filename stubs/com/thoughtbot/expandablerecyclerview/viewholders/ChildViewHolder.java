// Stand-in for thoughtbot's expandable recycler view library, which no registry serves: a child
// row is a plain RecyclerView.ViewHolder.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
