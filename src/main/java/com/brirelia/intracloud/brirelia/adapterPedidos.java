/*
 * Renders each row of a cursor-backed list of picking orders, on top of the column-to-view binding
 * that SimpleCursorAdapter already does. For each row it reads the current cursor record and shows
 * a send button only when pendienteenviar is positive. A click on that button passes the row _id
 * to sendPicking on the activity held in oMain. The row also shows fechaservir as DD/MM/YYYY and
 * picked over requested quantity, and is coloured by estadopicking.
 */
package com.brirelia.intracloud.brirelia;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class adapterPedidos extends SimpleCursorAdapter {
    /**
     * Must be assigned by whoever creates the adapter before any send button is clicked, because
     * the click listener calls it without a null check.
     */
    public pickingPedidosActivity oMain;

    public adapterPedidos(Context context, int layout, Cursor c,
                          String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // getItem returns the adapter's cursor already moved to this position, so every read below
        // comes from this row.
        Cursor oDetalle = (Cursor) this.getItem(position);

        int pendienteEnviar =
                oDetalle.getInt(oDetalle.getColumnIndexOrThrow("pendienteenviar"));

        ImageView btnEnviar = (ImageView) view.findViewById(R.id.btnEnviar);

        if (pendienteEnviar > 0) {
            btnEnviar.setVisibility(View.VISIBLE);
        } else {
            btnEnviar.setVisibility(View.INVISIBLE);
        }

        // The row id travels in the view's tag, so the listener reads it back from the clicked
        // view instead of relying on the shared cursor, whose position changes as other rows are
        // drawn.
        btnEnviar.setTag(oDetalle.getInt(oDetalle.getColumnIndexOrThrow("_id")));
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idPicking = (int) v.getTag();
                oMain.sendPicking(idPicking);
            }
        });


        String fecha;
        fecha = oDetalle.getString(oDetalle.getColumnIndexOrThrow("fechaservir"));
        // Expects at least eight characters in year, month, day order, so YYYYMMDD becomes
        // DD/MM/YYYY; a shorter string throws StringIndexOutOfBoundsException.
        String fechaTexto = fecha.substring(6, 8) + "/" + fecha.substring(4, 6) + "/" + fecha.substring(0, 4);

        TextView sDia = (TextView) view.findViewById(R.id.lblDia);
        sDia.setText(fechaTexto);


        int cantidad = oDetalle.getInt(oDetalle.getColumnIndexOrThrow("cantidad"));
        int cantidadPicking = oDetalle.getInt(oDetalle.getColumnIndexOrThrow("cantidadpicking"));

        TextView sCantidad = (TextView) view.findViewById(R.id.lblCantidad);
        sCantidad.setText(String.valueOf(cantidadPicking) + "/" + String.valueOf(cantidad));

        int estadoPicking = oDetalle.getInt(oDetalle.getColumnIndexOrThrow("estadopicking"));

        // Dependiendo del estado del picking pinto el producto en un color o en otro
        switch (estadoPicking) {
            case 0:
                view.setBackgroundResource(R.drawable.background_producto_nopicking);
                break;
            case 1:
                // In state 1, picking more than was requested gets the over background and equal
                // or fewer gets the in-progress one, e.g. 12/10 is over and 10/10 is not.
                if (cantidadPicking > cantidad) {
                    // Hay mas cantidad de picking que la solicitada
                    view.setBackgroundResource(R.drawable.background_producto_over);
                } else {
                    view.setBackgroundResource(R.drawable.background_producto_picking_iniciado);
                }
                break;
            case 2:
                view.setBackgroundResource(R.drawable.background_producto_picking_acabado);
                break;
        }

        return view;
    }

}
