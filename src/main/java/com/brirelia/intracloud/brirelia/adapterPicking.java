package com.brirelia.intracloud.brirelia;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

/**
 * Row adapter for the trays picked for one delivery note. Each row's delete button calls back
 * into oPickingActivity.
 */
class adapterPicking extends SimpleCursorAdapter {
    /**
     * This must be assigned before any delete button is tapped.
     */
    public pickingActivity oPickingActivity;

    public adapterPicking(Context context, int layout, Cursor c,
                          String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Cursor oDetalle = (Cursor) this.getItem(position);

        ImageView btnBorrar = (ImageView) view.findViewById(R.id.btnBorrar);

        // The row _id travels in the tag because views are recycled.
        btnBorrar.setTag(oDetalle.getInt(oDetalle.getColumnIndexOrThrow("_id")));
        btnBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oPickingActivity.deletePicking((int) v.getTag());
            }
        });

        return view;
    }

}
