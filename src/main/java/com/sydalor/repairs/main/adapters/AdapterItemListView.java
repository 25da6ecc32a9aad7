/*
 * Shows a plain list of strings, one text row each, and passes the tapped position to the
 * OnCallbackListener registered with setCallbackListener. Unlike the other adapters, it reuses
 * convertView when the list supplies one and inflates a new row only when none is given.
 */
package com.sydalor.repairs.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.repairs.R;

import java.util.ArrayList;

public class AdapterItemListView extends ArrayAdapter<String> {
    private Context context;
    private ArrayList<String> items;
    private OnCallbackListener listener;

    public interface OnCallbackListener {
        void onItemClickEvent(int position);
    }

    public AdapterItemListView(Context context, ArrayList<String> _items) {
        super(context, R.layout.item_list_view_click, _items);
        this.context = context;
        this.items = _items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A reused row already holds the right child views, so only the text and the click handler
        // below need to be bound again.
        View view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_list_view_click, null) : convertView;

        // The handler is attached again on every bind, so a recycled row reports its current
        // position rather than the position it was first created for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClickEvent(position);
            }
        });

        TextView tvListView = view.findViewById(R.id.tvListView);
        tvListView.setText(items.get(position));

        return view;
    }

    public void setCallbackListener(OnCallbackListener _item) {
        this.listener = _item;
    }
}
