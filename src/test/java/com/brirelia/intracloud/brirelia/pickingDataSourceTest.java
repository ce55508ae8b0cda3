/*
 * Tests pickingDataSource directly, without screens: settings, delivery notes with their trays,
 * and order lots. Counters held on a cAlbaran are checked against a fresh albaranDatos read, so
 * the object and the stored row must change together. primera reads an int column from a cursor's
 * first row and closes the cursor.
 */
package com.brirelia.intracloud.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The store's rules that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class pickingDataSourceTest {

    private static int primera(Cursor c, String columna) {
        c.moveToFirst();
        int valor = c.getInt(c.getColumnIndexOrThrow(columna));
        c.close();
        return valor;
    }

    @Test
    public void configuracion() {
        pickingDataSource db = Datos.store();
        // An unset key reads as an empty string, or as the default given; a second set overwrites
        // the first.
        assertEquals("", db.getConfiguracion("SERVER"));
        assertEquals("0", db.getConfiguracion("DIASCADUCAR", "0"));
        db.setConfiguracion("CLAVE", "11");
        db.setConfiguracion("CLAVE", "22");
        assertEquals("22", db.getConfiguracionClavePDA());
        assertEquals("22", db.getConfiguracion("CLAVE", "0"));
    }

    @Test
    public void albaranesYBandejas() throws Exception {
        pickingDataSource db = Datos.cargar();
        // albaranExiste has three results: 0 for an unknown note, 1 for a note of pending 7, 2 for
        // a known note under another pending id such as 8.
        assertEquals(0, db.albaranExiste(7, "9999999999999"));
        assertEquals(1, db.albaranExiste(7, "0000000000123"));
        assertEquals(2, db.albaranExiste(8, "0000000000123"));

        cAlbaran oAlbaran = db.albaranDatos("0000000000123");
        assertEquals("", oAlbaran.Familiar);
        assertEquals("", oAlbaran.Observaciones);
        // Worked numbers: 3 dishes of 57 plus 2 of 58 give 5 dishes and 2 meals, kept on oAlbaran
        // itself.
        db.pickingRegistrar(oAlbaran, 57, "26121857", 3);
        db.pickingRegistrar(oAlbaran, 58, "26121858", 2);
        assertEquals(5, oAlbaran.platosPicking);
        assertEquals(2, oAlbaran.comidasPicking);

        // Deleting the first pickingPlatos row leaves 2 dishes and 1 meal, so that row was the
        // 3-dish tray; the stored note agrees.
        db.deletePicking(primera(db.pickingPlatos(oAlbaran.idAlbaran), "_id"), oAlbaran);
        assertEquals(2, oAlbaran.platosPicking);
        assertEquals(1, oAlbaran.comidasPicking);
        cAlbaran leido = db.albaranDatos("0000000000123");
        assertEquals(2, leido.platosPicking);
        assertEquals(1, leido.comidasPicking);

        // Finishing the note and then calling pendienteActualizarFinalizados(7) brings
        // picking_realizados and albaranesAcabados for pending 7 to 1.
        db.albaranFinalizado(oAlbaran);
        db.pendienteActualizarFinalizados(7);
        assertEquals(1, primera(db.selectPendientes(), "picking_realizados"));
        assertEquals(1, db.albaranesAcabados(7));
    }

    @Test
    public void lotesDePedidos() throws Exception {
        pickingDataSource db = Datos.cargar();
        // P1 starts at state 0 with 4 units to pick.
        assertEquals(0, db.pedidoEstado("P1"));
        assertEquals(4, db.pedidoCantidad("P1"));

        // A dish not in the order is refused and leaves nothing behind, not even the
        // pendienteenviar flag.
        assertFalse(db.lotePedidoRegistrar(99, 3, "P1", "26121899"));
        assertEquals(0, db.pedidoCantidadPicking("P1"));
        assertEquals(0, primera(db.selectPedidos(), "pendienteenviar"));

        // The first accepted lot sets state 1 and marks the order for sending.
        assertTrue(db.lotePedidoRegistrar(57, 3, "P1", "26121857"));
        assertEquals(1, db.pedidoEstado("P1"));
        assertEquals(1, primera(db.selectPedidos(), "pendienteenviar"));

        // lotePedidoRegistrarCantidad sets the amount instead of adding: 4 then 3 leave 3, and
        // state stays 1 after 4.
        db.lotePedidoRegistrarCantidad(57, 3, "P1", "26121857", 4, 1);
        assertEquals(4, db.loteCuantos(57, "P1", "26121857"));
        assertEquals(1, db.pedidoEstado("P1"));
        db.lotePedidoRegistrarCantidad(57, 3, "P1", "26121857", 3, 4);
        assertEquals(3, db.loteCuantos(57, "P1", "26121857"));

        // Adding dish 58 brings state 2; after pedidoEnviado(1), undoing removes Merluza, state
        // returns to 1 and pendienteenviar reads 1.
        db.lotePedidoRegistrar(58, 1, "P1", "26121858");
        assertEquals(2, db.pedidoEstado("P1"));
        db.pedidoEnviado(1);
        assertEquals("Merluza", db.lotePedidoUndo("P1"));
        assertEquals(1, db.pedidoEstado("P1"));
        assertEquals(1, primera(db.selectPedidos(), "pendienteenviar"));

        // After lotePedidoBorrar nothing is left to undo, which lotePedidoUndo reports as an empty
        // name.
        db.lotePedidoBorrar("P1");
        assertEquals(0, db.pedidoEstado("P1"));
        assertEquals("", db.lotePedidoUndo("P1"));
    }
}
