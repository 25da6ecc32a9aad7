/*
 * Renders ItemUser rows showing a last name and a first name, with separate data and delete tap
 * areas. Each tap area passes the row position to its own method of the OnCallbackListener set
 * through setCallbackListener. The tvCMExpert marker appears only for users whose stored CME login
 * and password are both set.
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
import com.sydalor.repairs.main.items.ItemUser;

import java.util.ArrayList;

public class AdapterItemUser extends ArrayAdapter<ItemUser> {
    private Context context;
    private ArrayList<ItemUser> items;
    private OnCallbackListener listener;

    public interface OnCallbackListener {
        void onItemDataClick(int position);
        void onItemDeleteClick(int position);
    }

    public AdapterItemUser(Context context, ArrayList<ItemUser> _items) {
        super(context, R.layout.item_user, _items);

        this.context = context;
        this.items = _items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_user, null);

        LinearLayout llData = view.findViewById(R.id.llData);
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

        TextView tvLastname = view.findViewById(R.id.tvLastname);
        tvLastname.setText(items.get(position).lastName);

        TextView tvName = view.findViewById(R.id.tvName);
        tvName.setText(items.get(position).name);

        TextView tvCMExpert = view.findViewById(R.id.tvCMExpert);
        // The marker is hidden by default and shown only when neither cmeLogin nor cmePassword is
        // the literal "false". A user whose login is set but whose password is "false" keeps it
        // hidden.
        tvCMExpert.setVisibility(View.GONE);

        if( !items.get(position).cmeLogin.equals("false") && !items.get(position).cmePassword.equals("false") )
            tvCMExpert.setVisibility(View.VISIBLE);

        return view;
    }

    public void setCallbackListener(OnCallbackListener _item) {
        this.listener = _item;
    }
}
