/*
 * Backs the content list with a private copy of the given contents. refreshAdapter swaps that
 * copy's items in place, and getView fills a one-line platform row per item, setting its text and
 * wiring its tap to start Intermediate.
 */
package com.elroto.valeracontemporanea.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elroto.valeracontemporanea.activity.Intermediate;
import com.elroto.valeracontemporanea.model.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the content list: each shows its content's title, and a tap opens Intermediate with the
 * content's id under "Content.id".
 */
public class ListAdapter extends ArrayAdapter<Content> {

    public ListAdapter(Context context, List<Content> contents, Location location) {
        this(context, contents);
    }

    /**
     * Passes 0 as the layout resource because getView inflates its own row. Copying the list means
     * the clear and addAll in refreshAdapter change only the adapter's copy, never the caller's
     * list.
     */
    public ListAdapter(Context context, List<Content> contents) {
        super(context, 0, new ArrayList<Content>(contents));
    }

    /**
     * ArrayAdapter notifies the list after clear and again after addAll, so an attached ListView
     * redraws with the new items.
     */
    public void refreshAdapter(List<Content> contents) {
        clear();
        addAll(contents);
    }

    public boolean hasContents() {
        return !isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final Content content = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(content.getTitle());
        // The listener is set on every bind, since a recycled row would otherwise still open the
        // content it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Intermediate.class);
                // Starting an activity from a context that is not an Activity requires this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Content.id", content.getContentorId());
                getContext().startActivity(intent);
            }
        });
        return row;
    }
}
