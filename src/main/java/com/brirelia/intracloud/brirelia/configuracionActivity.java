/*
 * Edits the app's stored settings: cargarDatos fills the text fields and check boxes from the
 * configuration store, and guardarDatos writes them back when the Up button is pressed. The
 * database helper stays open between onCreate and onDestroy. The screen closes only if saving
 * succeeds, so a rejected contraclave keeps the user on it with the entered values intact.
 */
package com.brirelia.intracloud.brirelia;

import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class configuracionActivity extends AppCompatActivity {
    private pickingDataSource db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion);

        setTitle("Configuración");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        db = new pickingDataSource(this);
        db.open();

        //Cargamos los datos de la configuracion
        cargarDatos();
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    private void cargarDatos() {
        //Cargamos el campo server
        EditText mServer = (EditText) findViewById(R.id.edtServer);
        mServer.setText(db.getConfiguracion("SERVER"));

        //Cargamos el campo empresa
        EditText mEmpresa = (EditText) findViewById(R.id.edtEmpresa);
        mEmpresa.setText(db.getConfiguracion("EMPRESA"));

        //Cargamos el campo contraclave
        EditText mContraClave = (EditText) findViewById(R.id.edtContraClave);
        mContraClave.setText(db.getConfiguracion("CONTRACLAVE"));

        //Cargamos el campo clave
        EditText mClave = (EditText) findViewById(R.id.edtClave);
        mClave.setText(db.getConfiguracionClavePDA());

        //Cargamos el campo días
        EditText mDias = (EditText) findViewById(R.id.edtDias);
        mDias.setText(db.getConfiguracion("DIASCADUCAR", "0"));

        int pedirCantidadLote;
        int lecturaPorCamara;
        int lecturaPorLector;

        // Integer.valueOf throws NumberFormatException if a stored value is not a whole number,
        // including an empty string.
        pedirCantidadLote = Integer.valueOf(db.getConfiguracion("PEDIRCANTIDADLOTE", "0"));
        lecturaPorCamara = Integer.valueOf(db.getConfiguracion("PICKINGPORCAMARA", "1"));
        lecturaPorLector = Integer.valueOf(db.getConfiguracion("PICKINGPORLECTOR", "0"));

        CheckBox mPedirCantidadLote = (CheckBox) findViewById(R.id.pickingPedirCantidaLote);
        // Flags are stored as the strings 1 and 0; any value other than 1 leaves the box
        // unchecked.
        mPedirCantidadLote.setChecked(pedirCantidadLote == 1);
        CheckBox mLecturaPorCamara = (CheckBox) findViewById(R.id.pickingLecturaPorCamara);
        mLecturaPorCamara.setChecked(lecturaPorCamara == 1);
        CheckBox mLecturaPorLector = (CheckBox) findViewById(R.id.pickingLecturaPorLector);
        mLecturaPorLector.setChecked(lecturaPorLector == 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // guardarDatos returns false only when the contraclave is rejected, and at that point
            // nothing has been written.
            if (guardarDatos()) {
                //Salir de esta ventana
                finish();
            }
            // Returns true even when saving fails, so the Up event is consumed and the screen
            // stays open.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean guardarDatos() {
        String contraClave;

        //Comprobamos la contraclave si no está a vacía
        EditText mContraClave = (EditText) findViewById(R.id.edtContraClave);
        contraClave = mContraClave.getText().toString();

        // An empty contraclave skips validation and is stored as empty.
        if (!contraClave.equals("")) {
            if (!contraClave.equals(db.getConfiguracion("CONTRACLAVEREAL"))) {
                // Si no coincide con la contraclave real. Comprobamos si tiene prefijo
                String prefijoContraClave = "";
                // substring throws for input shorter than four characters; the empty catch then
                // leaves the prefix empty, so such a value fails the next check.
                try {
                    prefijoContraClave = contraClave.substring(0, 4);
                } catch (Exception e) {
                }

                if (!prefijoContraClave.equals("1412")) {
                    //La contraclave no es correcta
                    icDialogos.showSnackBarError(findViewById(android.R.id.content), "La contraclave es ERRONEA");
                    return false;
                }
            }
        }

        //Guardamos en BBDD la contraclave
        db.setConfiguracion("CONTRACLAVE", contraClave);

        //Guardamos en BBDD el server
        EditText mServer = (EditText) findViewById(R.id.edtServer);
        db.setConfiguracion("SERVER", mServer.getText().toString());

        //Guardamos en BBDD la empresa
        EditText mEmpresa = (EditText) findViewById(R.id.edtEmpresa);
        db.setConfiguracion("EMPRESA", mEmpresa.getText().toString());

        // EMPRESA_CODE holds the Base64 form of the empresa text's bytes in the platform default
        // charset; NO_WRAP keeps the result on one line with no trailing newline.
        String sEmpresaCode = Base64.encodeToString(mEmpresa.getText().toString().getBytes(), Base64.NO_WRAP);
        db.setConfiguracion("EMPRESA_CODE", sEmpresaCode);

        EditText mClave = (EditText) findViewById(R.id.edtClave);
        db.setConfiguracion("CLAVE", mClave.getText().toString());

        //Guardamos en BBDD los días
        EditText mDias = (EditText) findViewById(R.id.edtDias);
        // Saved as typed, with no check that it is numeric.
        db.setConfiguracion("DIASCADUCAR", mDias.getText().toString());

        String pedirCantidadLote, lecturaPorCamara, lecturaPorLector;

        pedirCantidadLote = "0";
        if (((CheckBox) findViewById(R.id.pickingPedirCantidaLote)).isChecked()) {
            pedirCantidadLote = "1";
        }

        lecturaPorCamara = "0";
        if (((CheckBox) findViewById(R.id.pickingLecturaPorCamara)).isChecked()) {
            lecturaPorCamara = "1";
        }

        lecturaPorLector = "0";
        if (((CheckBox) findViewById(R.id.pickingLecturaPorLector)).isChecked()) {
            lecturaPorLector = "1";
        }

        // Booleans are saved as 1 or 0, which matches the == 1 test in cargarDatos.
        db.setConfiguracion("PEDIRCANTIDADLOTE", pedirCantidadLote);
        db.setConfiguracion("PICKINGPORCAMARA", lecturaPorCamara);
        db.setConfiguracion("PICKINGPORLECTOR", lecturaPorLector);


        return true;
    }
}
