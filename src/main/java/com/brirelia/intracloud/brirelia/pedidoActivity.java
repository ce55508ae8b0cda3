/*
 * Runs the picking screen for one order. onCreate reads the order's identifier and client from
 * pickingDataSource, lists the order's lines through adapterPedido, and takes tray codes from a
 * camera scan or from a reader field. Every code goes through procesarLote, which splits it into
 * four fields, checks the dates and numbers, rejects expired trays and asks before using ones
 * close to expiry, then hands off to lotePedidoRegistrar. After each change, refreshProductos
 * requeries the list and recomputes panel visibility and totals. Configuration flags read once in
 * onCreate decide which inputs appear and whether a quantity dialog is used.
 */
package com.brirelia.intracloud.brirelia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class pedidoActivity extends AppCompatActivity {

    private static final int ACTIVITY_ALIMENTO = 1;

    /**
     * Opened in onCreate and closed in onDestroy; every query and registration goes through it, so
     * nothing may use it after onDestroy.
     */
    private pickingDataSource db;
    /**
     * Order key returned by pedidoIdPedido; all later queries use this rather than the numeric
     * extra.
     */
    private String idActual;
    private String ClienteActual;
    private IntentIntegrator qrScan;
    private ImageView btnQR;
    /**
     * Configuration switches read once in onCreate; only the value "1" enables each one, and
     * changes made elsewhere are not seen until the screen is recreated.
     */
    private boolean bCamara;
    private boolean bLector;
    private boolean bCantidad;
    private ProgressDialog Dialog;

    /**
     * Expected lot count for the order, read once in onCreate; mostrarTotales uses it as the
     * denominator and to detect over-picking.
     */
    private int iCantidad;
    private adapterPedido scPedido = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido);

        Bundle extras = getIntent().getExtras();
        // The caller must put a long "idpedido" extra in the starting Intent; getLong yields 0
        // when the key is absent.
        long idPedido = extras.getLong("idpedido");

        db = new pickingDataSource(this);
        // Must come before the pedido and configuration lookups below, which all query the open
        // source.
        db.open();
        idActual = db.pedidoIdPedido(idPedido);
        ClienteActual = db.pedidoIdCliente(idPedido);

        Dialog = new ProgressDialog(this);
        Dialog.setCancelable(false);
        Dialog.setCanceledOnTouchOutside(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        qrScan = new IntentIntegrator(this);
        qrScan.setPrompt("Leer código barqueta para picking");
        qrScan.setBarcodeImageEnabled(true);

        btnQR = (ImageView) findViewById(R.id.btnQR);
        btnQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrScan.initiateScan();
            }
        });

        bCamara = db.getConfiguracion("PICKINGPORCAMARA").equals("1");
        bLector = db.getConfiguracion("PICKINGPORLECTOR").equals("1");
        bCantidad = db.getConfiguracion("PEDIRCANTIDADLOTE").equals("1");

        // The key listener is attached only when the reader is enabled; whether its panel is
        // visible is decided separately in mostrarLectorQR.
        if (bLector) {
            final EditText edtBarCode = (EditText) findViewById(R.id.edtBarCode);
            edtBarCode.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter on key down ends one reading: the text typed so far is processed as a
                    // single code and the field is cleared so the next read starts empty;
                    // returning true consumes the key so the field never gets a newline.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER))
                    {
                        procesarLote(edtBarCode.getText().toString());
                        edtBarCode.setText("");
                        return true;
                    }
                    return false;
                }
            });
        }

        // Read before loadPedido and mostrarTotales because the totals label divides picked lots
        // by this value.
        iCantidad = db.pedidoCantidad(idActual);

        // Creates scPedido, which refreshProductos later reuses through changeCursor, so it must
        // run before any refresh.
        loadPedido();

        mostrarBotonQR();
        mostrarLectorQR();
        mostrarTotales();
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the adapter's current cursor before the data source is closed
        // beneath it.
        if (scPedido != null) scPedido.changeCursor(null);
        db.close();
        super.onDestroy();
    }

    private void loadPedido() {
        Cursor cursor = db.selectPedido(idActual);
        String from[] = new String[] { "cantidad", "plato", "barqueta" };
        int to[] = { R.id.lblCantidad, R.id.lblPlato, R.id.lblBarqueta };
        try {
            // oMain hands the adapter a reference back to this activity; if construction throws,
            // the exception is only printed and the list gets whatever scPedido holds.
            scPedido = new adapterPedido(this, R.layout.row_producto, cursor, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
            scPedido.oMain=this;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        final ListView lv = (ListView) findViewById(R.id.lvAlimentos);
        lv.setAdapter(scPedido);
        setTitle("Pedido "+ClienteActual);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //retrieve scan result
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // parseActivityResult handles only the scanner's request code, and getContents is null
            // when the scan ends without a reading, so only a real reading reaches procesarLote.
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            String QRLeido;
            if (scanningResult != null && scanningResult.getContents() != null) {
                QRLeido = scanningResult.getContents();
                procesarLote(QRLeido);
            }
        }
    }

    /**
     * Expects four fields: a yyMMdd date, a yyMMdd expiry date, an integer ration count and an
     * integer plate code. For example "240101-240110-4-37" gives expiry 10 January, Raciones 4,
     * idPlato 37 and lote "24010137". Every rejection vibrates and shows an error at the top; a
     * valid code is registered at once, after a confirmation dialog, or after the quantity dialog
     * in lotePedidoRegistrar.
     */
    private void procesarLote(String QRLeido) {
        final int idPlato;
        final int Raciones;
        final String lote;
        Date fLote;
        Date Hoy;
        Date Caducidad;
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");

        // "-" is tried first, and "/" only when the dash split does not give exactly four parts.
        String[] parts = QRLeido.split("-");
        if (parts.length != 4) parts = QRLeido.split("/");
        if (parts.length != 4) {
            icDialogos.playRingToneVibrate(pedidoActivity.this);
            icDialogos.showSnackBarErrorTOP(pedidoActivity.this.findViewById(android.R.id.content), "No tiene formato de código de barqueta " + QRLeido);
            return;
        }
        // The first field is parsed only to check its format; its value is not used.
        // SimpleDateFormat is lenient by default, so out-of-range parts such as day 32 roll over
        // instead of failing.
        try {
            Date inicio = sdf.parse(parts[0]);
            fLote = sdf.parse(parts[1]);
        } catch (ParseException fe) {
            icDialogos.playRingToneVibrate(pedidoActivity.this);
            icDialogos.showSnackBarErrorTOP(pedidoActivity.this.findViewById(android.R.id.content), "Fecha no tiene el formato esperado " + parts[0] + " o " + parts[1]);
            return;
        }
        try {
            Raciones = Integer.valueOf(parts[2]);
        } catch (Exception e) {
            icDialogos.playRingToneVibrate(pedidoActivity.this);
            icDialogos.showSnackBarErrorTOP(pedidoActivity.this.findViewById(android.R.id.content), "Las raciones no tienen un formato entero " + parts[2]);
            return;
        }
        try {
            idPlato = Integer.valueOf(parts[3]);
        } catch (Exception e) {
            icDialogos.playRingToneVibrate(pedidoActivity.this);
            icDialogos.showSnackBarErrorTOP(pedidoActivity.this.findViewById(android.R.id.content), "El código del plato no tiene un formato entero " + parts[3]);
            return;
        }
        // Hoy is local midnight today; since fLote is also a midnight, a tray whose expiry date is
        // today or earlier counts as expired.
        Date ahora = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(ahora);
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        Hoy = cal.getTime();
        if (fLote.getTime() <= Hoy.getTime()) {
            icDialogos.playRingToneVibrate(pedidoActivity.this);
            icDialogos.showSnackBarErrorTOP(pedidoActivity.this.findViewById(android.R.id.content), "Este producto está CADUCADO.");
            return;
        }
        // cal still holds today's midnight, so Caducidad is midnight DIASCADUCAR days ahead
        // (default "0"). With 3 days on the 10th, expiries on the 11th to 13th ask for
        // confirmation and the 14th passes silently; with 0 this branch never triggers.
        cal.add(Calendar.DAY_OF_MONTH, Integer.valueOf(db.getConfiguracion("DIASCADUCAR","0")));
        Caducidad = cal.getTime();
        // The lot key joins the first date field and the plate code only; expiry and rations are
        // not part of it, so two trays that differ only in those fields share a lot.
        lote = parts[0]+parts[3];
        if (fLote.getTime() <= Caducidad.getTime()) {
            icDialogos.playRingToneVibrate(pedidoActivity.this);
            Date FHoy = new Date();
            // Counted from the current instant, not midnight, truncated to whole days and then
            // increased by one: at 15:00 on the 10th with expiry on the 13th, 57 hours truncate to
            // 2 days and the message says 3.
            int DCaduca = 1 + (int) ((fLote.getTime() - FHoy.getTime()) / (1000 * 60 * 60 * 24));
            // The dialog does not block. Registration happens only in the "Si" callback, "No" does
            // nothing, and the return below stops the code from also being registered right away.
            new AlertDialog.Builder(pedidoActivity.this)
                    .setTitle("Producto próximo en caducar")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("Este producto caduca en " + String.valueOf(DCaduca) + " dias.\n¿Lo quiere usar en el picking?")
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (lotePedidoRegistrar(idPlato, Raciones, idActual, lote)) {
                                refreshProductos();
                            } else {
                                icDialogos.playRingToneVibrate(pedidoActivity.this);
                                icDialogos.showSnackBarErrorTOP(pedidoActivity.this.findViewById(android.R.id.content), "Esta barqueta no forma parte de este pedido.");
                            }
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
            return;
        }
        if (lotePedidoRegistrar(idPlato, Raciones, idActual, lote)) {
            refreshProductos();
        } else {
            icDialogos.playRingToneVibrate(pedidoActivity.this);
            icDialogos.showSnackBarErrorTOP(pedidoActivity.this.findViewById(android.R.id.content), "Esta barqueta no forma parte de este pedido.");
        }
    }

    /**
     * Without quantity mode, returns whatever the data source's registration reports. In quantity
     * mode, false means the plate is not in the order; otherwise it opens the quantity dialog and
     * returns true at once, before the user chooses, and the write happens only on Ok.
     */
    private boolean lotePedidoRegistrar(final int idPlato, final int Raciones, final String idPedido, final String lote) {
        if (!bCantidad) return db.lotePedidoRegistrar(idPlato, Raciones, idPedido, lote);
        if (!db.platoEnPedido(idPlato, idPedido)) return false;
        int CuantosPedido = db.platoCuantosPedido(idPlato, idPedido);
        int CuantosPicking = db.platoCuantosPicking(idPlato, idPedido);
        final int CuantosLotes = db.loteCuantos(idPlato, idPedido, lote);
        AlertDialog.Builder construyeDialog = new AlertDialog.Builder(pedidoActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        final View customLayout = inflater.inflate(R.layout.dialog_picking, null);
        ((TextView) customLayout.findViewById(R.id.tvPlato)).setText(db.platoDescripcion(idPlato,idPedido));
        ((TextView) customLayout.findViewById(R.id.tvCantidadTotal)).setText(String.valueOf(CuantosPedido));
        ((TextView) customLayout.findViewById(R.id.tvCantidadLeido)).setText(String.valueOf(CuantosPicking));
        ((TextView) customLayout.findViewById(R.id.tvLote)).setText("LOTE - " + lote);
        ((TextView) customLayout.findViewById(R.id.tvCantidadLote)).setText(String.valueOf(CuantosLotes));
        // Units still to read for this plate; negative when more were picked than ordered.
        int Pendientes = CuantosPedido - CuantosPicking;
        ((TextView) customLayout.findViewById(R.id.tvPendienteLectura)).setText(String.valueOf(Pendientes));
        NumberPicker np = (NumberPicker) customLayout.findViewById(R.id.npLote);
        // The picker covers zero up to this lot's current count plus what is still pending: 10
        // ordered, 6 picked and 2 in this lot give 0..6 starting at 2. When over-picked, the
        // maximum is the lot's count and the start is lowered by the excess: 10 ordered, 12 picked
        // and 3 in this lot give 0..3 starting at 1.
        if (Pendientes > 0) {
            np.setMinValue(0);
            np.setMaxValue(Pendientes + CuantosLotes);
            np.setValue(CuantosLotes);
        } else {
            np.setMinValue(0);
            np.setMaxValue(CuantosLotes);
            np.setValue(Pendientes + CuantosLotes);
        }
        // Keeps scrolling from stepping past the maximum back to zero.
        np.setWrapSelectorWheel(false);
        construyeDialog.setView(customLayout);
        construyeDialog.setTitle("Cantidad Picking Producto");
        // add a button
        construyeDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NumberPicker np = (NumberPicker) customLayout.findViewById(R.id.npLote);
                int vNumero = np.getValue();
                // Passes both the chosen value and the lot count shown when the dialog opened,
                // then refreshes so the list and totals reflect the write.
                db.lotePedidoRegistrarCantidad(idPlato, Raciones, idPedido, lote, vNumero, CuantosLotes);
                refreshProductos();
            }
        });

        construyeDialog.setNegativeButton("Cancelar", null);

        // create and show
        // the alert dialog
        AlertDialog dialog = construyeDialog.create();
        // An outside tap does not dismiss it, so the dialog ends only through its buttons or the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return true;
    }

    /**
     * Needs a fresh cursor because the registrations change the rows; changeCursor closes the
     * previous one. Visibility and totals are recomputed because the order's state may have moved.
     */
    private void refreshProductos() {
        Cursor cursor = db.selectPedido(idActual);
        scPedido.changeCursor(cursor);
        scPedido.notifyDataSetChanged();
        mostrarBotonQR();
        mostrarLectorQR();
        mostrarTotales();
    }

    /**
     * The camera panel is hidden when camera picking is off. In quantity mode it always stays
     * visible so lots can be corrected; otherwise it hides once the order state is 2, the state
     * mostrarTotales draws as finished.
     */
    private void mostrarBotonQR() {
        if (!bCamara) {
            this.findViewById(R.id.panelCamara).setVisibility(View.GONE);
        } else {
            if (bCantidad) {
                this.findViewById(R.id.panelCamara).setVisibility(View.VISIBLE);
            } else {
                 if (db.pedidoEstado(idActual) == 2)
                    this.findViewById(R.id.panelCamara).setVisibility(View.GONE);
                 else
                    this.findViewById(R.id.panelCamara).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same rule as mostrarBotonQR, applied to the reader panel and the reader flag.
     */
    private void mostrarLectorQR() {
        if (!bLector) {
            this.findViewById(R.id.panelLector).setVisibility(View.GONE);
        } else {
            if (bCantidad) {
                this.findViewById(R.id.panelLector).setVisibility(View.VISIBLE);
            } else {
                if (db.pedidoEstado(idActual) == 2)
                    this.findViewById(R.id.panelLector).setVisibility(View.GONE);
                else
                    this.findViewById(R.id.panelLector).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows picked lots over iCantidad and colours the label by state: 0 not started, 1 in
     * progress, or over when picked exceeds iCantidad, and 2 finished; any other state leaves the
     * previous background.
     */
    private void mostrarTotales() {
        int iLotesPedido = db.pedidoCantidadPicking(idActual);
        int PedidoEstado = db.pedidoEstado(idActual);
        TextView Cantidades = (TextView) findViewById(R.id.lblCantidades);
        Cantidades.setText("Lotes del picking - " + String.valueOf(iLotesPedido) + "/" + String.valueOf(iCantidad));
        switch (PedidoEstado) {
            case 0:
                Cantidades.setBackgroundResource(R.drawable.background_producto_nopicking);
                break;
            case 1:
                if (iLotesPedido>iCantidad)
                    Cantidades.setBackgroundResource(R.drawable.background_producto_over);
                else
                    Cantidades.setBackgroundResource(R.drawable.background_producto_picking_iniciado);
                break;
            case 2:
                Cantidades.setBackgroundResource(R.drawable.background_producto_picking_acabado);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pedido, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_clear:
                borrarLotes();
                return true;
            case R.id.action_undo:
                deshacerLote();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart(){
        // Keeps the soft keyboard hidden so the reader field can take input without a keyboard
        // covering the list.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onStart();
    }

    /**
     * Asks for confirmation because this clears every lot of the order in one step.
     */
    private void borrarLotes() {
        new AlertDialog.Builder(this)
                .setTitle("Borrar TODOS los lOTES")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("¿Seguro que desea eliminar todos los lotes de este pedido?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        db.lotePedidoBorrar(idActual);
                        refreshProductos();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    private void deshacerLote() {
        // An empty string means there was nothing to undo; otherwise it names the product whose
        // last lot was removed, and only then is the list refreshed.
        String producto = db.lotePedidoUndo(idActual);
        if (producto.equals("")) {
            icDialogos.showSnackBarError(pedidoActivity.this.findViewById(android.R.id.content), "No hay lecturas de códigos QR para deshacer.");
        } else {
            icDialogos.showSnackBarNotificar(pedidoActivity.this.findViewById(android.R.id.content), "Se ha deshecho el lote del producto " + producto);
            refreshProductos();
        }
    }
}
