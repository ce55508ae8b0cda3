/*
 * Checks that the settings screen shows the stored settings and writes the edited ones back only
 * when leaving through the home button passes the counter-key check. Settings are put in the store
 * with Datos.store before MainActivity opens, and the screen is reached through the start screen's
 * menu.
 */
package com.brirelia.intracloud.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen, opened from the start's menu, shows and saves the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class configuracionTest {

    @Test
    public void configuracion() {
        pickingDataSource db = Datos.store();
        db.setConfiguracion("SERVER", "http://127.0.0.1:8080");
        db.setConfiguracion("PICKINGPORLECTOR", "1");
        MainActivity main = Datos.inicio();
        shadowOf(main).clickMenuItem(R.id.action_configuracion);
        configuracionActivity c = Datos.siguiente(main, configuracionActivity.class);
        assertEquals("http://127.0.0.1:8080", Datos.texto(c, R.id.edtServer));
        // DIASCADUCAR was never set, so edtDias shows 0; the camera box is checked though
        // PICKINGPORCAMARA was not set, while PEDIRCANTIDADLOTE shows unchecked.
        assertEquals("0", Datos.texto(c, R.id.edtDias));
        assertTrue(((CheckBox) c.findViewById(R.id.pickingLecturaPorLector)).isChecked());
        assertTrue(((CheckBox) c.findViewById(R.id.pickingLecturaPorCamara)).isChecked());
        assertFalse(((CheckBox) c.findViewById(R.id.pickingPedirCantidaLote)).isChecked());

        ((EditText) c.findViewById(R.id.edtEmpresa)).setText("ACME");
        ((EditText) c.findViewById(R.id.edtClave)).setText("1234");
        ((CheckBox) c.findViewById(R.id.pickingLecturaPorCamara)).setChecked(false);
        ((EditText) c.findViewById(R.id.edtContraClave)).setText("9999");
        // A non-empty wrong edtContraClave blocks saving: a snackbar reports it, the screen stays
        // open and EMPRESA is still empty.
        shadowOf(c).clickMenuItem(android.R.id.home);
        assertEquals("La contraclave es ERRONEA", Datos.snackbar(c));
        assertFalse(c.isFinishing());
        assertEquals("", db.getConfiguracion("EMPRESA"));

        ((EditText) c.findViewById(R.id.edtContraClave)).setText("");
        // With the counter-key emptied, the same home click saves and finishes: EMPRESA_CODE is
        // written along with EMPRESA, the key is read back through getConfiguracionClavePDA, and
        // unchecked boxes are stored as 0.
        shadowOf(c).clickMenuItem(android.R.id.home);
        assertTrue(c.isFinishing());
        assertEquals("ACME", db.getConfiguracion("EMPRESA"));
        assertEquals("QUNNRQ==", db.getConfiguracion("EMPRESA_CODE"));
        assertEquals("1234", db.getConfiguracionClavePDA());
        assertEquals("0", db.getConfiguracion("PICKINGPORCAMARA"));
        assertEquals("1", db.getConfiguracion("PICKINGPORLECTOR"));
        assertEquals("0", db.getConfiguracion("PEDIRCANTIDADLOTE"));
    }
}
