package com.brirelia.intracloud.brirelia;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

/**
 * Row adapter for the lines of one order, coloured by the trays read against those ordered.
 */
class adapterPedido extends SimpleCursorAdapter {
    public pedidoActivity oMain;

    public adapterPedido(Context context, int layout, Cursor c,
                         String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Cursor oDetalle = (Cursor) this.getItem(position);

        int cantidad = oDetalle.getInt(oDetalle.getColumnIndexOrThrow("cantidad"));
        int cantidadPicking = oDetalle.getInt(oDetalle.getColumnIndexOrThrow("picking"));

        if (cantidadPicking == 0) {
            view.setBackgroundResource(R.drawable.background_producto_nopicking);
        } else if (cantidadPicking < cantidad) {
            view.setBackgroundResource(R.drawable.background_producto_picking_iniciado);
        } else if (cantidadPicking > cantidad) {
            view.setBackgroundResource(R.drawable.background_producto_over);
        } else {
            view.setBackgroundResource(R.drawable.background_producto_picking_acabado);
        }

        return view;
    }

}
