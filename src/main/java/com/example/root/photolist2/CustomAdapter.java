/*
 * Inflates one row layout for both the closed spinner and its drop-down list. Each row fills its
 * image, title and description from the same position of three arrays. The row count comes from
 * titles alone.
 */
package com.example.root.photolist2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Spinner adapter whose rows show a picture, a code and the code's description, from three
 * parallel arrays.
 */
public class CustomAdapter extends ArrayAdapter<String> {

    private final String[] titles;
    private final int[] images;
    private final String[] descriptions;

    /**
     * images and descriptions must be at least as long as titles; otherwise getView throws for the
     * positions they lack.
     */
    public CustomAdapter(Context context, String[] titles, int[] images, String[] descriptions) {
        super(context, R.layout.custom_spinner_row, titles);
        this.titles = titles;
        this.images = images;
        this.descriptions = descriptions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is refilled in place, so all three fields are set on every call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.custom_spinner_row, parent, false);
        ((ImageView) row.findViewById(R.id.spinner_image)).setImageResource(images[position]);
        ((TextView) row.findViewById(R.id.spinner_title)).setText(titles[position]);
        ((TextView) row.findViewById(R.id.spinner_descr)).setText(descriptions[position]);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
