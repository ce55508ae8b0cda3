package com.brirelia.intracloud.brirelia;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

/**
 * Row adapter for the delivery notes of one pending entry. A finished note shows in green.
 */
class adapterAlbaranes extends SimpleCursorAdapter {

    public adapterAlbaranes(Context context, int layout, Cursor c,
                            String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Cursor oDetalle = (Cursor) this.getItem(position);

        if (oDetalle.getInt(oDetalle.getColumnIndexOrThrow("finalizado")) == 1) {
            view.setBackgroundResource(R.drawable.background_albaran_verde);
        } else {
            view.setBackgroundResource(R.drawable.background_albaran);
        }

        return view;
    }

}
