/*
 * Drives the delivery-notes screen and the trays screen under Robolectric, reaching them the way a
 * user would: from the start screen's first pending row, then from a note's row. Both tests start
 * from Datos.cargar and keep its store, to check or change state behind the screens. Each screen
 * is taken with Datos.siguiente from the Activity that launched it. rechazado is the shared check
 * for refused input: nothing is launched and the latest dialog carries the expected text.
 */
package com.brirelia.intracloud.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The delivery notes of a day/truck, opened from the start, and the trays of one note.
 */
@RunWith(RobolectricTestRunner.class)
public class albaranesTest {

    /**
     * Clicking position 0 of lvPendientes opens albaranesActivity; the tests expect that first
     * pending row to be the day/truck with two notes, so lblCantidad reads 0/2.
     */
    private static albaranesActivity abrirAlbaranes() {
        MainActivity main = Datos.inicio();
        ListView lv = main.findViewById(R.id.lvPendientes);
        lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
        return Datos.siguiente(main, albaranesActivity.class);
    }

    /**
     * A refused code must start no Activity and leave an alert whose message contains mensaje;
     * only a substring is matched, so the message may hold more text around it.
     */
    private static void rechazado(Activity a, String codigo, String mensaje) {
        Datos.leer(a, codigo);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(mensaje));
    }

    @Test
    public void albaranesDeUnDiaYCamion() throws Exception {
        pickingDataSource db = Datos.cargar();
        albaranesActivity a = abrirAlbaranes();
        assertEquals("0/2", Datos.texto(a, R.id.lblCantidad));
        ListView lv = a.findViewById(R.id.lvAlbaranes);
        assertEquals(2, lv.getCount());
        // A row click launches the picking screen with the note's id in the idalbaran extra;
        // position 1 holds 0000000000124, and position 0 holds 0000000000123, which the other test
        // relies on.
        lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
        assertEquals("0000000000124", shadowOf(a).getNextStartedActivity().getStringExtra("idalbaran"));

        // Refusals in turn: a wrong leading letter and a too-short code fail the format check, an
        // unknown 13-digit id is not found, and 0000000000200 belongs to another day.
        rechazado(a, "X0000000000123", "NO TIENE FORMATO");
        rechazado(a, "A123", "NO TIENE FORMATO");
        rechazado(a, "A9999999999999", "no existe");
        rechazado(a, "A0000000000200", "OTRO día");

        // A valid read opens the picking screen directly, with the leading A dropped from the id.
        Datos.leer(a, "A0000000000123");
        Intent picking = shadowOf(a).getNextStartedActivity();
        assertEquals(pickingActivity.class.getName(), picking.getComponent().getClassName());
        assertEquals("0000000000123", picking.getStringExtra("idalbaran"));

        // The note is finished on that screen, which hands back the next one read
        db.albaranFinalizado(db.albaranDatos("0000000000123"));
        // Returning RESULT_OK with idAlbaranGO both refreshes the finished count, 0/2 to 1/2, and
        // starts the picking of that next note.
        shadowOf(a).receiveResult(picking, Activity.RESULT_OK, new Intent().putExtra("idAlbaranGO", "0000000000124"));
        assertEquals("1/2", Datos.texto(a, R.id.lblCantidad));
        assertEquals("0000000000124", shadowOf(a).getNextStartedActivity().getStringExtra("idalbaran"));
    }

    @Test
    public void bandejasDeUnAlbaran() throws Exception {
        pickingDataSource db = Datos.cargar();
        albaranesActivity a = abrirAlbaranes();
        ListView lvAlbaranes = a.findViewById(R.id.lvAlbaranes);
        lvAlbaranes.performItemClick(null, 0, lvAlbaranes.getItemIdAtPosition(0));
        pickingActivity p = Datos.siguiente(a, pickingActivity.class);
        ListView lv = p.findViewById(R.id.lvPicking);
        assertEquals(View.GONE, p.findViewById(R.id.layFamiliar).getVisibility());
        // lblPlatos reads picked against total dishes; note 123 starts at 0 of 4.
        assertEquals("0/4", Datos.texto(p, R.id.lblPlatos));

        // Two meals from 18/12: a tray must last past 20/12
        Datos.leer(p, "261218-261221-3-57");
        // Worked numbers: 261218-261221-3-57 gives one row, adds 3 dishes (0/4 to 3/4) but one
        // meal (1/2).
        assertEquals(1, lv.getCount());
        assertEquals("3/4", Datos.texto(p, R.id.lblPlatos));
        assertEquals("1/2", Datos.texto(p, R.id.lblComidas));
        // An expiry of 261220 is refused while 261221 passes, so the tray must expire after 20/12,
        // not on it.
        rechazado(p, "261218-261220-1-57", "caduca antes");
        // Malformed codes, a letter inside the expiry or no dashes at all, add no row; no dialog
        // is checked for them.
        Datos.leer(p, "261218-26x221-1-57");
        Datos.leer(p, "2612182612211");
        assertEquals(1, lv.getCount());

        // Dish 58 is the second meal: meals reach 2/2 and the note is stored as finalizado at
        // once, with no further action.
        Datos.leer(p, "261218-261222-1-58");
        assertEquals("2/2", Datos.texto(p, R.id.lblComidas));
        assertEquals(1, db.albaranDatos("0000000000123").finalizado);

        // The row view is built fresh from the adapter to reach btnBorrar; the dish total falls
        // from 4 to 1, so row 0 was the 3-dish tray, and meals fall to 0/2.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnBorrar).performClick();
        assertEquals(1, lv.getCount());
        assertEquals("1/4", Datos.texto(p, R.id.lblPlatos));
        assertEquals("0/2", Datos.texto(p, R.id.lblComidas));

        // Reading another note's code here finishes the screen and returns that id in idAlbaranGO,
        // the extra the notes screen acts on in the other test.
        Datos.leer(p, "A0000000000124");
        assertTrue(p.isFinishing());
        assertEquals("0000000000124", shadowOf(p).getResultIntent().getStringExtra("idAlbaranGO"));
    }
}
