/*
 * Exercises the orders list and the picking screen of one order, reached from the start screen's
 * menu and the list's first row. Tray codes are built by barqueta from today's date, so expiry
 * checks hold whenever the tests run; the order P1 loaded by Datos.cargar needs 4 units.
 * Backgrounds are compared by drawable resource id to tell untouched, started and finished states
 * apart. aceptar clicks a dialog's positive button and idles the main looper, so the next
 * assertion sees the accepted result.
 */
package com.brirelia.intracloud.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The orders list, opened from the start's menu, and the picking of one order.
 */
@RunWith(RobolectricTestRunner.class)
public class pedidoTest {

    private static pickingPedidosActivity abrirPedidos() {
        MainActivity main = Datos.inicio();
        shadowOf(main).clickMenuItem(R.id.action_pedidos);
        return Datos.siguiente(main, pickingPedidosActivity.class);
    }

    private static pedidoActivity abrirPedido() {
        pickingPedidosActivity l = abrirPedidos();
        ListView lv = l.findViewById(R.id.lvPedidos);
        lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
        return Datos.siguiente(l, pedidoActivity.class);
    }

    // A tray code made today that expires in dias days
    private static String barqueta(int dias, int plato) {
        // Example: if today were 261218, barqueta(10, 57) gives 261218-261228-3-57; the third
        // field is always 3.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        Calendar cal = Calendar.getInstance();
        String hoy = sdf.format(cal.getTime());
        cal.add(Calendar.DAY_OF_MONTH, dias);
        return hoy + "-" + sdf.format(cal.getTime()) + "-3-" + plato;
    }

    private static int fondo(View v) {
        // Compares by the drawable resource the background was created from, so checks are against
        // R.drawable constants.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static void aceptar(AlertDialog dialog) {
        // Idling the main looper runs what the click posted, so the assertions that follow see its
        // effect.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listaDePedidos() throws Exception {
        // One lot of dish 57 is registered for P1 before the list opens, so its row shows 1/4 and
        // the started background.
        Datos.cargar().lotePedidoRegistrar(57, 3, "P1", barqueta(10, 57));
        pickingPedidosActivity l = abrirPedidos();
        ListView lv = l.findViewById(R.id.lvPedidos);
        View fila = lv.getAdapter().getView(0, null, lv);
        assertEquals("18/12/2026", ((TextView) fila.findViewById(R.id.lblDia)).getText().toString());
        assertEquals("1/4", ((TextView) fila.findViewById(R.id.lblCantidad)).getText().toString());
        assertEquals(R.drawable.background_producto_picking_iniciado, fondo(fila));

        lv.performItemClick(fila, 0, lv.getItemIdAtPosition(0));
        // The order screen's title puts Pedido before the order's client.
        assertEquals("Pedido Residencia Sol", Datos.siguiente(l, pedidoActivity.class).getTitle().toString());
    }

    @Test
    public void lecturaPorLectorYPorCamara() throws Exception {
        pickingDataSource db = Datos.cargar();
        db.setConfiguracion("PICKINGPORLECTOR", "1");
        db.setConfiguracion("PICKINGPORCAMARA", "1");
        db.setConfiguracion("DIASCADUCAR", "5");
        pedidoActivity p = abrirPedido();
        TextView lblCantidades = p.findViewById(R.id.lblCantidades);
        // Before any read the counter shows the not-picked background.
        assertEquals(R.drawable.background_producto_nopicking, fondo(lblCantidades));

        Datos.leer(p, barqueta(10, 57));
        assertEquals("Lotes del picking - 1/4", lblCantidades.getText().toString());
        assertEquals(R.drawable.background_producto_picking_iniciado, fondo(lblCantidades));
        // Dish 99 is not in P1, a code expiring today counts as expired, and a malformed string is
        // ignored; none of them moves the count from 1.
        Datos.leer(p, barqueta(10, 99));
        assertTrue(Datos.snackbar(p).contains("no forma parte"));
        Datos.leer(p, barqueta(0, 57));
        assertEquals("Este producto está CADUCADO.", Datos.snackbar(p));
        Datos.leer(p, "basura");
        assertEquals(1, db.pedidoCantidadPicking("P1"));

        // Within DIASCADUCAR days it asks first
        Datos.leer(p, barqueta(3, 57));
        assertEquals(1, db.pedidoCantidadPicking("P1"));
        aceptar(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Lotes del picking - 2/4", lblCantidades.getText().toString());

        // The QR button starts the scanner for a result; its SCAN_RESULT is handled like a read,
        // bringing the count to 3/4.
        p.findViewById(R.id.btnQR).performClick();
        Intent scan = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(p).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barqueta(10, 58)));
        assertEquals("Lotes del picking - 3/4", lblCantidades.getText().toString());

        // The fourth unit completes the order: finished background, and both input panels are
        // hidden.
        Datos.leer(p, barqueta(10, 57));
        assertEquals(R.drawable.background_producto_picking_acabado, fondo(lblCantidades));
        assertEquals(View.GONE, p.findViewById(R.id.panelCamara).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.panelLector).getVisibility());
    }

    @Test
    public void cantidadDelLote() throws Exception {
        pickingDataSource db = Datos.cargar();
        db.setConfiguracion("PICKINGPORLECTOR", "1");
        db.setConfiguracion("PEDIRCANTIDADLOTE", "1");
        pedidoActivity p = abrirPedido();
        // With only the reader enabled, the camera panel is hidden and the reader panel shown.
        assertEquals(View.GONE, p.findViewById(R.id.panelCamara).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.panelLector).getVisibility());

        String codigo = barqueta(10, 57);
        // With PEDIRCANTIDADLOTE on, a read opens a dialog whose npLote picker sets the amount;
        // accepting 2 records 2 units for P1.
        Datos.leer(p, codigo);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.npLote)).setValue(2);
        aceptar(dialog);
        assertEquals(2, db.pedidoCantidadPicking("P1"));

        Datos.leer(p, codigo);
        // Reading the same lot again shows its current amount, 2, in tvCantidadLote; choosing 1
        // replaces it rather than adding, so the counter reads 1/4.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2", ((TextView) dialog.findViewById(R.id.tvCantidadLote)).getText().toString());
        ((NumberPicker) dialog.findViewById(R.id.npLote)).setValue(1);
        aceptar(dialog);
        assertEquals("Lotes del picking - 1/4", Datos.texto(p, R.id.lblCantidades));
    }

    @Test
    public void borrarYDeshacer() throws Exception {
        pickingDataSource db = Datos.cargar();
        db.setConfiguracion("PICKINGPORLECTOR", "1");
        pedidoActivity p = abrirPedido();
        shadowOf(p).clickMenuItem(R.id.action_undo);
        // Undo with nothing read only shows a snackbar.
        assertEquals("No hay lecturas de códigos QR para deshacer.", Datos.snackbar(p));

        Datos.leer(p, barqueta(10, 57));
        Datos.leer(p, barqueta(10, 58));
        // Undo removes the latest read, dish 58, naming its product Merluza, and leaves 1/4.
        shadowOf(p).clickMenuItem(R.id.action_undo);
        assertEquals("Se ha deshecho el lote del producto Merluza", Datos.snackbar(p));
        assertEquals("Lotes del picking - 1/4", Datos.texto(p, R.id.lblCantidades));

        // Clear asks first: nothing is removed until the dialog is accepted, then the count drops
        // to 0/4.
        shadowOf(p).clickMenuItem(R.id.action_clear);
        assertEquals(1, db.pedidoCantidadPicking("P1"));
        aceptar(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Lotes del picking - 0/4", Datos.texto(p, R.id.lblCantidades));
    }
}
