/*
 * Runs picking for one delivery note. onCreate loads the note's data into a cAlbaran and listens
 * on a reader field: codes starting with 'A' are delivery-note codes that pass through doAlbaran
 * and are returned to the caller, and any other code goes to doPlato. doPlato checks a tray code,
 * rejects trays that expire before the note's last meal day, registers the tray with oAlbaran and
 * refreshes the list and totals. The totals, and the check that marks the note finished, read
 * oAlbaran's counters after each registration or deletion.
 */
package com.brirelia.intracloud.brirelia;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class pickingActivity extends AppCompatActivity {

    private pickingDataSource db;
    private String idAlbaran;
    /**
     * Value from albaranPendiente, passed to albaranExiste when a delivery-note code is read.
     */
    private int idPendiente;
    /**
     * Midnight of the note's day plus its number of meals, set in loadAlbaran; trays must expire
     * after it.
     */
    private Date ultimoDiaConsumir;
    private cAlbaran oAlbaran;
    private ListView lv;

    adapterPicking scPicking = null;
    /**
     * Cursor columns and the row views they fill, in matching order.
     */
    private String[] from = new String[] { "lote","plato" };
    private int[] to = new int[] { R.id.lblLote, R.id.lblPlato };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picking);

        Bundle extras = getIntent().getExtras();
        // The caller must supply the note's identifier as the string extra "idalbaran".
        idAlbaran = extras.getString("idalbaran");

        db = new pickingDataSource(this);
        db.open();
        idPendiente = db.albaranPendiente(idAlbaran);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final EditText edtBarCode = (EditText) findViewById(R.id.edtBarCode);
        edtBarCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    String BarCode = edtBarCode.getText().toString();
                    // The empty check comes before charAt(0); an empty reading goes to doPlato,
                    // where it splits into one part and is rejected as malformed.
                    if (!BarCode.isEmpty() && BarCode.charAt(0) == 'A')
                        doAlbaran(BarCode);
                    else
                        doPlato(BarCode);
                    edtBarCode.setText("");
                    return true;
                }
                return false;
            }
        });

        setTitle("Albarán " + idAlbaran);

        // A placeholder only: loadAlbaran replaces it with the object returned by albaranDatos.
        oAlbaran = new cAlbaran();
        loadAlbaran();



    }

    @Override
    protected void onDestroy() {
        if (scPicking != null) scPicking.changeCursor(null);
        db.close();
        super.onDestroy();
    }


    private void doAlbaran(String BarCode) {
        String QRLeido;
        try {
            // Takes the 13 characters after the leading 'A'. Codes shorter than 14 characters
            // throw and get the format message, and any longer tail is ignored.
            QRLeido = BarCode.substring(1,14);
        } catch (Exception e){
            icDialogos.playRingToneVibrate(pickingActivity.this);
            icDialogos.showInformacion(pickingActivity.this, "El código leido NO TIENE FORMATO de Albarán. "+ BarCode);
            return;
        }
        // 0 means the note does not exist and 2 means it belongs to another day and truck; any
        // other result is accepted.
        int albaranExiste = db.albaranExiste(idPendiente, QRLeido);
        if (albaranExiste == 0) {
            icDialogos.playRingToneVibrate(pickingActivity.this);
            icDialogos.showInformacion(pickingActivity.this, "El albarán " + QRLeido + " no existe.");
            return;
        }
        else if (albaranExiste == 2) {
            icDialogos.playRingToneVibrate(pickingActivity.this);
            icDialogos.showInformacion(pickingActivity.this, "El albarán " + QRLeido + " es de OTRO día y camión.");
            return;
        }

        // Hands the scanned note back to the caller and closes this screen.
        finalizarPicking(QRLeido);
    }

    @Override
    public void onStart(){
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onStart();
    }

    private void doPlato(String BarCode) {
        final int idPlato;
        final int Raciones;
        final String lote;
        Date fLote;
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");

        // Only "-" is accepted as the separator here; fields are the same four: date, expiry,
        // rations and plate code.
        String[] parts = BarCode.split("-");
        if (parts.length != 4) {
            icDialogos.playRingToneVibrate(pickingActivity.this);
            icDialogos.showSnackBarLargoTOP(pickingActivity.this.findViewById(android.R.id.content), "No tiene formato de código de barqueta " + BarCode);
            return;
        }
        try {
            Date inicio = sdf.parse(parts[0]);
            fLote = sdf.parse(parts[1]);
        } catch (ParseException fe) {
            icDialogos.playRingToneVibrate(pickingActivity.this);
            icDialogos.showSnackBarLargoTOP(pickingActivity.this.findViewById(android.R.id.content), "Fecha no tiene el formato esperado " + parts[0] + " o " + parts[1]);
            return;
        }
        try {
            Raciones = Integer.valueOf(parts[2]);
        } catch (Exception e) {
            icDialogos.playRingToneVibrate(pickingActivity.this);
            icDialogos.showSnackBarLargoTOP(pickingActivity.this.findViewById(android.R.id.content), "Las raciones no tienen un formato entero " + parts[2]);
            return;
        }
        try {
            idPlato = Integer.valueOf(parts[3]);
        } catch (Exception e) {
            icDialogos.playRingToneVibrate(pickingActivity.this);
            icDialogos.showSnackBarLargoTOP(pickingActivity.this.findViewById(android.R.id.content), "El código del plato no tiene un formato entero " + parts[3]);
            return;
        }
        // The expiry date must be later than ultimoDiaConsumir: with a note dated the 10th and 3
        // meals, a tray expiring on the 13th is rejected and one expiring on the 14th is accepted.
        if (fLote.getTime() <= ultimoDiaConsumir.getTime()) {
            icDialogos.playRingToneVibrate(pickingActivity.this);
            icDialogos.showInformacion(pickingActivity.this, "Este producto caduca antes de que la última comida sea consumida");
            return;
        }
        lote = parts[0]+parts[3];
        db.pickingRegistrar(oAlbaran,idPlato,lote,Raciones);
        refreshPlatos();
        refreshPickingTotales();
        // Runs after refreshPickingTotales, so the counts tested are the ones just shown; once
        // picked meals reach the note's meals it is marked finished.
        if (oAlbaran.comidasPicking >= oAlbaran.Comidas) {
            db.albaranFinalizado(oAlbaran);
            icDialogos.playRingToneVibrate(pickingActivity.this);
            icDialogos.showSnackBarLargoTOP(pickingActivity.this.findViewById(android.R.id.content), "Picking finalizado");
        }
    }

    private void refreshPlatos() {
        Cursor cursor = db.pickingPlatos(oAlbaran.idAlbaran);
        scPicking.changeCursor(cursor);
        scPicking.notifyDataSetChanged();
    }

    /**
     * Public, and loadAlbaran gives the adapter a reference to this activity; after deleting, the
     * list and totals are refreshed.
     */
    public void deletePicking(int Cual) {
        db.deletePicking(Cual,oAlbaran);
        refreshPlatos();
        refreshPickingTotales();
    }

    private void loadAlbaran() {
        // oAlbaran must be loaded first, since the date limit, labels and totals below all read
        // it.
        oAlbaran = db.albaranDatos(idAlbaran);
        // fecha ultimo día para consumir
        Calendar cal = Calendar.getInstance();
        cal.setTime(oAlbaran.dia);
        // Moves forward one day per meal and then truncates to midnight.
        cal.add(Calendar.DAY_OF_MONTH, oAlbaran.Comidas);
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        ultimoDiaConsumir = cal.getTime();

        ((TextView)this.findViewById(R.id.lblBeneficiario)).setText(oAlbaran.Beneficiario);
        TextView lblFamiliar = (TextView) this.findViewById(R.id.lblFamiliar);
        LinearLayout layFamiliar = (LinearLayout) this.findViewById(R.id.layFamiliar);
        // Empty strings hide the optional family-member and comment sections instead of showing
        // blank rows.
        if (oAlbaran.Familiar.equals("")){
            layFamiliar.setVisibility(View.GONE);
        } else {
            layFamiliar.setVisibility(View.VISIBLE);
            lblFamiliar.setText(oAlbaran.Familiar);
        }
        refreshPickingTotales();
        ((TextView)this.findViewById(R.id.lblDieta)).setText(oAlbaran.Dieta);
        TextView lblComentarios = (TextView) this.findViewById(R.id.lblComentarios);
        LinearLayout layComentarios = (LinearLayout) this.findViewById(R.id.layComentarios);
        if (oAlbaran.Observaciones.equals("")){
            layComentarios.setVisibility(View.GONE);
        } else {
            layComentarios.setVisibility(View.VISIBLE);
            lblComentarios.setText(oAlbaran.Observaciones);
        }
        Cursor cursor = db.pickingPlatos(oAlbaran.idAlbaran);
        try {
            scPicking = new adapterPicking(this, R.layout.row_picking, cursor, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
            scPicking.oPickingActivity=this;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        lv = (ListView) findViewById(R.id.lvPicking);
        lv.setAdapter(scPicking);
    }

    /**
     * Shows picked meals over Comidas and picked plates over Comidas × PlatosPorComida, so 3 meals
     * of 2 plates show "x/6"; the meals row turns green once the picked meals reach Comidas.
     */
    private void refreshPickingTotales() {
        ((TextView)this.findViewById(R.id.lblComidas)).setText(String.valueOf(oAlbaran.comidasPicking) + "/" + String.valueOf(oAlbaran.Comidas));
        ((TextView)this.findViewById(R.id.lblPlatos)).setText(String.valueOf(oAlbaran.platosPicking) + "/" + String.valueOf((oAlbaran.Comidas*oAlbaran.PlatosPorComida)));
        LinearLayout layComidas = (LinearLayout) this.findViewById(R.id.layComidas);
        if (oAlbaran.comidasPicking >= oAlbaran.Comidas)
            layComidas.setBackground(getResources().getDrawable(R.drawable.background_albaran_verde));
        else
            layComidas.setBackground(getResources().getDrawable(R.drawable.background_albaran));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving with up returns an empty note code through the same result path.
                finalizarPicking("");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Devuelve el albarán leído a la actividad que invocó esta y la cierra
    private void finalizarPicking(String QRLeido) {
        // The result is RESULT_OK with the "idAlbaranGO" extra even when QRLeido is empty.
        Intent intent = new Intent();
        intent.putExtra("idAlbaranGO", QRLeido);
        setResult(RESULT_OK, intent);
        finish();
    }


}
