/*
 * Renders ItemRequest rows. Each row has two tap areas, data and delete, and each passes the row
 * position to the matching method of OnCallbackListener. A row shows the car's mark_model, the
 * event_id as the request number, and a status worked out from requestStatus and last_screen. The
 * status is marked by one of three coloured circles.
 */
package com.sydalor.repairs.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.repairs.R;
import com.sydalor.repairs.main.items.ItemRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AdapterItemRequest extends ArrayAdapter<ItemRequest> {
    private Context context;
    private ArrayList<ItemRequest> items;
    private OnCallbackListener listener;

    public interface OnCallbackListener {
        void onItemDataClick(int position);
        void onItemDeleteClick(int position);
    }

    public AdapterItemRequest(Context context, ArrayList<ItemRequest> _items) {
        super(context, R.layout.item_request, _items);
        this.context = context;
        this.items = _items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_request, null);

        LinearLayout llData = view.findViewById(R.id.llData);
        // The data area and the delete area report to separate callback methods, so a tap on
        // delete never reaches onItemDataClick.
        llData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemDataClick(position);
            }
        });

        LinearLayout llDelete = view.findViewById(R.id.llDelete);
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemDeleteClick(position);
            }
        });

        // All three circles start hidden, so at most one is turned on by the status branches
        // below. A status that matches none of the branches leaves every circle hidden and the
        // status text as the layout has it.
        CircleImageView circleGreen = view.findViewById(R.id.circleGreen);
        circleGreen.setVisibility(View.GONE);

        CircleImageView circleYellow = view.findViewById(R.id.circleYellow);
        circleYellow.setVisibility(View.GONE);

        CircleImageView circleRed = view.findViewById(R.id.circleRed);
        circleRed.setVisibility(View.GONE);

        TextView tvStatus = view.findViewById(R.id.tvStatus);
        // requestStatus "Неотправлена" combined with last_screen "2" shows yellow and the status
        // text itself. "Неотправлена" with any other last_screen shows red and a fixed replacement
        // text. "Отправлена" shows green whatever last_screen holds. The comparisons are exact and
        // case-sensitive.
        if( items.get(position).requestStatus.equals("Неотправлена") && items.get(position).last_screen.equals("2") ) {
            circleYellow.setVisibility(View.VISIBLE);
            tvStatus.setText(items.get(position).requestStatus);
        } else if( items.get(position).requestStatus.equals("Неотправлена") && !items.get(position).last_screen.equals("2") ) {
            circleRed.setVisibility(View.VISIBLE);
            tvStatus.setText("Незавершена");
        } else if( items.get(position).requestStatus.equals("Отправлена") ) {
            circleGreen.setVisibility(View.VISIBLE);
            tvStatus.setText(items.get(position).requestStatus);
        }

        // The view with id tvCar holds the mark_model text, and tvRequestNumber holds the
        // event_id.
        TextView tvMarkModel = view.findViewById(R.id.tvCar);
        tvMarkModel.setText(items.get(position).mark_model);

        TextView tvRequestNumber = view.findViewById(R.id.tvRequestNumber);
        tvRequestNumber.setText(items.get(position).event_id);

        return view;
    }

    public void setCallbackListener(OnCallbackListener _item) {
        this.listener = _item;
    }
}
