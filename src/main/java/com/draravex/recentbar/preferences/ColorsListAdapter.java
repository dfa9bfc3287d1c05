/*
 * Supplies the rows of the colour chooser: row i pairs the i-th name from notificationBackground
 * with the i-th value from notificationBackgroundValues. The count follows the name array, so the
 * values array must be at least as long or getView throws. Items carry no object or id, so the
 * clicked position itself is the colour index.
 */
package com.draravex.recentbar.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draravex.recentbar.CircleView;
import com.draravex.recentbar.R;

public class ColorsListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] colorName;
    private final int[] color;
    ColorsListAdapter(Context context) {
        this.context = context;
        this.colorName = this.context.getResources().getStringArray(R.array.notificationBackground);
        this.color = this.context.getResources().getIntArray(R.array.notificationBackgroundValues);

    }
    @Override
    public int getCount() {
        return colorName.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A fresh row is inflated on each call; convertView is not used.
        View listItem = layoutInflater.inflate(R.layout.colors_list_row, parent, false);
        TextView textView = (TextView) listItem.findViewById(R.id.text);
        textView.setText(colorName[position]);

        CircleView bgView = (CircleView)listItem.findViewById(R.id.image);
        // Fills the row's circle with the colour value at the same position as the name.
        bgView.setCustomBakColor(color[position]);

        return listItem;
    }
}
