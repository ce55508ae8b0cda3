package com.brirelia.intracloud.brirelia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the customer orders with their picking state. A tap opens the order, and the send button
 * of an order pending to send sends its lots to the company server.
 */
public class pickingPedidosActivity extends AppCompatActivity {
    private static final int ACTIVITY_PEDIDO = 1;

    private pickingDataSource db;
    private adapterPedidos scPedidos;

    private final Runnable refrescar = new Runnable() {
        @Override
        public void run() {
            scPedidos.changeCursor(db.selectPedidos());
            scPedidos.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos);

        setTitle("Pedidos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        db = new pickingDataSource(this);
        db.open();

        scPedidos = new adapterPedidos(this, R.layout.row_pedido, db.selectPedidos(),
                new String[]{"cliente"}, new int[]{R.id.lblCliente}, CursorAdapter.FLAG_AUTO_REQUERY);
        scPedidos.oMain = this;

        ListView lv = (ListView) findViewById(R.id.lvPedidos);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Intent intent = new Intent(pickingPedidosActivity.this, pedidoActivity.class);
                intent.putExtra("idpedido", id);
                startActivityForResult(intent, ACTIVITY_PEDIDO);
            }
        });
        lv.setAdapter(scPedidos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_PEDIDO) {
            refrescar.run();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the lots of one order (its row _id); once the server has them the order is no longer
     * pending to send.
     */
    public void sendPicking(final int idPedido) {
        MainActivity.servidor(this, "Pedido enviado", new MainActivity.trabajoServidor() {
            public void hacer() throws Exception {
                MainActivity.peticion(db, "/picking/pedidos", db.pedidoEnviar(idPedido).toString());
                db.pedidoEnviado(idPedido);
            }
        }, refrescar);
    }
}
