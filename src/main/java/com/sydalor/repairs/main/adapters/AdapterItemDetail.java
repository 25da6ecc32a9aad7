/*
 * Renders a list of ItemDetail rows that mixes two row kinds, chosen by each item's type field.
 * Type 0 becomes a clickable detail row showing the name, the state, an ordinal number and a photo
 * count. Type 1 becomes a disabled section header. A tap on a detail row is passed by position to
 * the OnCallback given to setOnCallbackListener, so that listener has to be set before the list
 * can be tapped.
 */
package com.sydalor.repairs.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.repairs.R;
import com.sydalor.repairs.main.items.ItemDetail;

import java.util.ArrayList;

public class AdapterItemDetail extends ArrayAdapter<ItemDetail> {
    private Context context;
    private ArrayList<ItemDetail> items;
    private OnCallback listener;

    public interface OnCallback {
        void onItemClick(int position);
    }

    public AdapterItemDetail(Context context, ArrayList<ItemDetail> _items) {
        super(context, R.layout.item_detail, _items);
        this.context = context;
        this.items = _items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view from the layout that matches the row's type; convertView
        // is not reused.
        if( items.get(position).type == 0 ) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_detail, null);

            // The listener field is read when the tap happens, not when the view is built, so a
            // listener set after the list is shown still receives clicks.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });

            TextView tvDetil = view.findViewById(R.id.tvDetil),
                    tvState = view.findViewById(R.id.tvState),
                    tvPhotoCount = view.findViewById(R.id.tvPhotoCount),
                    tvCount = view.findViewById(R.id.tvCount);

            tvDetil.setText(items.get(position).nameDetail);

            // The comparisons ignore case. The string "false" stands for no chosen state and shows
            // a fixed placeholder text, "true" shows a fixed affirmative text, and any other value
            // is shown as it is.
            if (!items.get(position).chooseValue.equalsIgnoreCase("false"))
                if (items.get(position).chooseValue.equalsIgnoreCase("true"))
                    tvState.setText("Да");
                else tvState.setText(items.get(position).chooseValue);
            else tvState.setText("Состояние отсутствует");

            // itemCount is zero-based, so an item whose itemCount is 2 is labelled "№ 3".
            tvCount.setText("№ " + (items.get(position).itemCount + 1));

            // chooseUri holds comma-separated photo URIs, so "a,b,c" splits into 3 parts and shows
            // "3"; the value "false" means no photos and shows "0".
            if (!items.get(position).chooseUri.equalsIgnoreCase("false")) {
                String[] array = items.get(position).chooseUri.split(",");
                tvPhotoCount.setText(array.length + "");
            } else tvPhotoCount.setText("0");
            return view;
        } else if( items.get(position).type == 1 ) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_header, null);

            TextView tvTitleHeader = view.findViewById(R.id.tvTitleHeader);
            tvTitleHeader.setText(items.get(position).nameSection);

            // Header rows are disabled and get a click handler that does nothing, so tapping a
            // section title never reaches the callback.
            view.setEnabled(false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            return view;
        }
        // An item whose type is neither 0 nor 1 produces no view.
        return null;
    }

    public void setOnCallbackListener(OnCallback _item) {
        this.listener = _item;
    }
}
