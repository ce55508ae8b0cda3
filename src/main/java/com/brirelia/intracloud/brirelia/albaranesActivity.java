/*
 * Lists the albaranes of one pending picking, identified by the idpendiente extra, and opens the
 * picking screen for one of them, chosen by tapping a row or by scanning its barcode into a text
 * field with the keyboard hidden. The database helper is opened in onCreate and closed in
 * onDestroy, after the adapter's cursor is released. Each return from the picking screen with
 * RESULT_OK re-queries the list, updates the finished count and, when the result names another
 * albarán, opens it straight away. Leaving through the Up button returns idpendiente to the
 * caller.
 */
package com.brirelia.intracloud.brirelia;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class albaranesActivity extends AppCompatActivity {
    private pickingDataSource db;
    private ListView lv;
    private adapterAlbaranes scAlbaranes = null;
    /**
     * Read once in onCreate from the launching intent; every query in this activity is scoped by
     * it.
     */
    private long idPendiente;
    /**
     * Counted once in onCreate; on refresh only the finished count is queried again.
     */
    private int totalAlbaranes;
    private static final int ACTIVITY_PICKING = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albaranes);

        // Throws NullPointerException if the activity is started without extras.
        idPendiente = getIntent().getExtras().getLong("idpendiente");

        db = new pickingDataSource(this);
        db.open();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Elemento para leer los códigos de barras
        final EditText edtBarCode = (EditText) findViewById(R.id.edtBarCode);
        edtBarCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                // Scanner input arrives as typed characters ending with Enter; acting only on
                // ACTION_DOWN keeps the matching ACTION_UP from starting a second lookup.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER)) {

                    doPicking(edtBarCode.getText().toString());

                    // Cleared after the lookup so the next scan starts from an empty field.
                    edtBarCode.setText("");

                    return true;
                }
                return false;
            }


        });

        setTitle("Albaranes " + db.pendienteFecha(idPendiente) + " " + db.pendienteCamion(idPendiente));

        totalAlbaranes = db.albaranesTotal(idPendiente);

        //Cargamos la tabla de albaranes
        loadAlbaranes();

        actualizarTotales();
    }

    @Override
    protected void onDestroy() {
        // Releasing the cursor through the adapter closes it before the database it reads from is
        // closed.
        if (scAlbaranes != null) scAlbaranes.changeCursor(null);
        db.close();
        super.onDestroy();
    }

    // Actualizamos los totales de albaranes acabados
    private void actualizarTotales() {

        // Obtenemos los totales de la lista de albaranes
        int totalAcabados = db.albaranesAcabados(idPendiente);

        TextView sCantidad = (TextView) findViewById(R.id.lblCantidad);
        sCantidad.setText(String.valueOf(totalAcabados) + "/" + String.valueOf(totalAlbaranes));
    }

    @Override
    public void onStart() {
        // Keeps the soft keyboard hidden so the barcode field can take scanner input without the
        // keyboard covering the list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onStart();
    }

    private void loadAlbaranes() {

        //Obtenemos cursor (consulta) con todos los albaranes del pendiente día camion
        Cursor consulta = db.selectAlbaranes(idPendiente);

        // Columnas de la consulta SELECT
        String[] from = new String[]{
                "idalbaran",
                "dieta",
                "beneficiario"};
        // Campos del xml
        int[] to = new int[]{R.id.lblIdAlbaran,
                R.id.lblDieta,
                R.id.lblBeneficiario,};
        // Creamos el adapter
        try {
            // FLAG_AUTO_REQUERY makes the adapter requery when the cursor's content changes. If
            // construction throws, scAlbaranes stays null and the list is bound to no adapter.
            scAlbaranes = new adapterAlbaranes(this, R.layout.row_albaran,
                    consulta, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rellenamos la tabla desde el adaptador creado
        lv = (ListView) findViewById(R.id.lvAlbaranes);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                // Obtenemos el cursor con el registro seleccionado
                Cursor cursor = (Cursor) lv.getItemAtPosition(position);

                //Obtenemos el albarán seleccionado
                String idAlbaran = cursor.getString(cursor.getColumnIndexOrThrow("idalbaran"));

                mostrarPicking(idAlbaran);
            }
        });

        lv.setAdapter(scAlbaranes);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            //Salir de esta ventana
            Intent data = new Intent();
            data.putExtra("idpendiente", idPendiente);
            // Hands idpendiente back with RESULT_OK for the caller's onActivityResult.
            setResult(RESULT_OK, data);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_PICKING) {
            if (resultCode == RESULT_OK) {
                refreshAlbaranes();
                db.pendienteActualizarFinalizados(idPendiente);
                // getExtras() must be non-null here. An empty idAlbaranGO means no follow-up; any
                // other value opens that albarán's picking screen directly, chaining one picking
                // after another.
                String idAlbaranGO = data.getExtras().getString("idAlbaranGO");

                if (!idAlbaranGO.equals("")) {
                    mostrarPicking(idAlbaranGO);
                }

            }
        }
    }

    private void refreshAlbaranes() {
        Cursor consulta;

        consulta = db.selectAlbaranes(idPendiente);

        // changeCursor closes the previous cursor, so each refresh releases the old query.
        scAlbaranes.changeCursor(consulta);
        scAlbaranes.notifyDataSetChanged();

        //actualizamos los totales de la lista
        actualizarTotales();
    }

    // Realizamos el proceso de picking
    private void doPicking(String BarCode) {

        String idAlbaran;
        char tipo;

        // Lectura vacía: no hay nada que procesar
        if (BarCode.length() == 0) {
            return;
        }

        tipo = BarCode.charAt(0);
        // Only codes starting with 'A' go on; any other prefix gives the sound, the vibration and
        // an error dialog.
        switch (tipo) {
            case 'A':
                // Tiene formato de Albarán
                break;
            default:
                //El código leido no tiene formato de Albarán
                icDialogos.playRingToneVibrate(this);
                icDialogos.showInformacion(this, "El código leido NO TIENE FORMATO de ALbarán. -" + tipo + "-" + BarCode);
                return;
        }

        try {
            // Takes the 13 characters after the prefix, so a valid scan is at least 14 characters
            // long. An 'A' followed by 13 digits yields those 13 digits, while a shorter code
            // throws and is reported as badly formed.
            idAlbaran = BarCode.substring(1, 14);
        } catch (Exception ee) {
            icDialogos.playRingToneVibrate(this);
            icDialogos.showInformacion(this, "El código leido NO TIENE FORMATO de Albarán. " + BarCode);
            return;
        }

        //Comprobamos si existe el albaran y si es de este día y camión
        int albaranexiste = db.albaranExiste(idPendiente, idAlbaran);

        // 0 means unknown and 2 means the albarán belongs to another day and truck; any other
        // result falls through and opens the picking screen.
        switch (albaranexiste) {
            case 0:
                icDialogos.playRingToneVibrate(this);
                icDialogos.showInformacion(this, "El albarán " + idAlbaran + " no existe.");
                return;
            case 2:
                icDialogos.playRingToneVibrate(this);
                icDialogos.showInformacion(this, "El albarán " + idAlbaran + " es de OTRO día y camión.");
                return;
        }

        //Abrimos la ventana del albarán
        mostrarPicking(idAlbaran);

    }

    // Mostrar ventana picking del albaran
    private void mostrarPicking(String idAlbaran) {

        //Abrimos la ventana del albaran seleccionado
        Bundle b = new Bundle();
        b.putString("idalbaran", idAlbaran);
        Intent intent = new Intent(albaranesActivity.this, pickingActivity.class);
        intent.putExtras(b);
        // The request code routes the result back to the ACTIVITY_PICKING branch of
        // onActivityResult.
        startActivityForResult(intent, ACTIVITY_PICKING);
    }
}
