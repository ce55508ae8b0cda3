/*
 * Renders rows of pending picking lists for MainActivity on top of SimpleCursorAdapter's column
 * binding. The send button is visible only when picking_realizados is positive, a click passes the
 * row's idpendiente to oMain.sendPicking, and the fecha column is shown as DD/MM/YYYY.
 */
package com.brirelia.intracloud.brirelia;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class adapterPendientes extends SimpleCursorAdapter {
    /**
     * Has to be set before any send button is clicked, because the listener dereferences it
     * directly.
     */
    public MainActivity oMain;

    public adapterPendientes(Context context, int layout, Cursor c,
                             String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Cursor oDetalle = (Cursor) this.getItem(position);

        int picking_realizados =
                oDetalle.getInt(oDetalle.getColumnIndexOrThrow("picking_realizados"));

        ImageView btnEnviar = (ImageView) view.findViewById(R.id.btnEnviar);

        if (picking_realizados > 0) {
            btnEnviar.setVisibility(View.VISIBLE);
        } else {
            btnEnviar.setVisibility(View.INVISIBLE);
        }

        // The id is stored as a boxed Integer and unboxed by the cast in onClick, so the listener
        // does not depend on the cursor's later position.
        btnEnviar.setTag(oDetalle.getInt(oDetalle.getColumnIndexOrThrow("idpendiente")));
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idPicking = (int) v.getTag();
                oMain.sendPicking(idPicking);
            }
        });


        String fecha;
        fecha = oDetalle.getString(oDetalle.getColumnIndexOrThrow("fecha"));
        // Slices a YYYYMMDD string into DD/MM/YYYY, so fecha needs at least eight characters.
        String fechaTexto = fecha.substring(6, 8) + "/" + fecha.substring(4, 6) + "/" + fecha.substring(0, 4);

        TextView sDia = (TextView) view.findViewById(R.id.lblDia);
        sDia.setText(fechaTexto);



        return view;
    }

}
