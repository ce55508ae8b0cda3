package com.brirelia.intracloud.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.ServidorPicking;

/**
 * Receive and send, against the stand-in server started here on a free port of
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class servidorTest {
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private HttpServer servidor;
    private Path datos;
    private Path recibidos;
    private pickingDataSource db;

    @Before
    public void iniciar() throws Exception {
        datos = carpeta.getRoot().toPath().resolve("datos.json");
        // The server appends POST lines to datos plus this suffix, so the path must match.
        recibidos = Paths.get(datos + ".recibidos");
        Files.write(datos, Datos.json().getBytes(StandardCharsets.UTF_8));
        // Port 0 takes a free port; the real one is read back for SERVER below.
        servidor = ServidorPicking.iniciar(datos, 0);
        db = Datos.store();
        db.setConfiguracion("SERVER", "http://127.0.0.1:" + servidor.getAddress().getPort());
        db.setConfiguracion("EMPRESA_CODE", "QUNNRQ==");
        db.setConfiguracion("CLAVE", "1234");
    }

    @After
    public void parar() {
        // Stopping with no delay frees the port before the next test.
        servidor.stop(0);
    }

    private static int filas(Activity a, int lista) {
        return ((ListView) a.findViewById(lista)).getCount();
    }

    // What the stand-in recorded: the path, then the body
    private JSONObject enviado(String ruta) throws Exception {
        // Waits for the first POST; only the first line is read, so each test checks one send.
        Datos.esperar(() -> Files.exists(recibidos));
        String linea = Files.readAllLines(recibidos).get(0);
        // Each line is the request path, a space, then the body with newlines turned into spaces,
        // so the rest parses as one JSONObject.
        assertTrue(linea.startsWith(ruta + " "));
        return new JSONObject(linea.substring(ruta.length() + 1));
    }

    private static View btnEnviar(Activity a, int lista) {
        ListView lv = a.findViewById(lista);
        return lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnEnviar);
    }

    @Test
    public void recibir() throws Exception {
        MainActivity main = Datos.inicio();
        shadowOf(main).clickMenuItem(R.id.action_recibir);
        // Receiving fills lvPendientes with two rows and the orders list with one.
        Datos.esperar(() -> filas(main, R.id.lvPendientes) == 2);
        shadowOf(main).clickMenuItem(R.id.action_pedidos);
        assertEquals(1, filas(Datos.siguiente(main, pickingPedidosActivity.class), R.id.lvPedidos));

        // A second receive adds the new order and keeps what was picked
        cAlbaran oAlbaran = db.albaranDatos("0000000000123");
        // Worked numbers: 3 dishes are picked on note 123, and the file gains order P2 and comidas
        // 9 on its first note; after receiving, 2 orders exist, the 3 dishes remain and note 123
        // still reads Comidas 2.
        db.pickingRegistrar(oAlbaran, 57, "26121857", 3);
        JSONObject nuevos = new JSONObject(Datos.json());
        nuevos.getJSONArray("pedidos").put(new JSONObject().put("idpedido", "P2").put("cliente", "Bar Luna")
                .put("fechaservir", "20261219").put("lineas", new JSONArray()));
        nuevos.getJSONArray("albaranes").getJSONObject(0).put("comidas", 9);
        Files.write(datos, nuevos.toString().getBytes(StandardCharsets.UTF_8));
        shadowOf(main).clickMenuItem(R.id.action_recibir);
        Datos.esperar(() -> db.selectPedidos().getCount() == 2);
        assertEquals(2, filas(main, R.id.lvPendientes));
        cAlbaran leido = db.albaranDatos("0000000000123");
        assertEquals(3, leido.platosPicking);
        assertEquals(2, leido.Comidas);

        // With CLAVE emptied the request lacks a non-empty clave, the server answers 403, and the
        // code shows up in a snackbar.
        db.setConfiguracion("CLAVE", "");
        MainActivity otra = Datos.inicio();
        shadowOf(otra).clickMenuItem(R.id.action_recibir);
        Datos.esperar(() -> Datos.snackbar(otra).contains("403"));
    }

    @Test
    public void enviarAlbaranes() throws Exception {
        // The same JSON is loaded straight into the store; note 124 gets 2 portions of 57 and is
        // finished, then pending 7 is updated so its send button is visible.
        db.recibirPicking(new JSONObject(Datos.json()));
        cAlbaran oAlbaran = db.albaranDatos("0000000000124");
        db.pickingRegistrar(oAlbaran, 57, "26121857", 2);
        db.albaranFinalizado(oAlbaran);
        db.pendienteActualizarFinalizados(7);

        View enviar = btnEnviar(Datos.inicio(), R.id.lvPendientes);
        assertEquals(View.VISIBLE, enviar.getVisibility());
        enviar.performClick();
        // The body carries idpendiente and the pending's notes, 2 here with 124 second, each with
        // finalizado and trays as idplato, lote and raciones.
        JSONObject cuerpo = enviado("/picking/albaranes");
        assertEquals(7, cuerpo.getInt("idpendiente"));
        JSONArray albaranes = cuerpo.getJSONArray("albaranes");
        assertEquals(2, albaranes.length());
        JSONObject albaran = albaranes.getJSONObject(1);
        assertEquals("0000000000124", albaran.getString("idalbaran"));
        assertEquals(1, albaran.getInt("finalizado"));
        JSONObject bandeja = albaran.getJSONArray("picking").getJSONObject(0);
        assertEquals(57, bandeja.getInt("idplato"));
        assertEquals("26121857", bandeja.getString("lote"));
        assertEquals(2, bandeja.getInt("raciones"));
    }

    @Test
    public void enviarPedido() throws Exception {
        db.recibirPicking(new JSONObject(Datos.json()));
        // A lot on P1 marks it for sending, which shows btnEnviar on its row.
        db.lotePedidoRegistrar(57, 3, "P1", "26121857");
        MainActivity main = Datos.inicio();
        shadowOf(main).clickMenuItem(R.id.action_pedidos);
        pickingPedidosActivity l = Datos.siguiente(main, pickingPedidosActivity.class);
        btnEnviar(l, R.id.lvPedidos).performClick();

        JSONObject cuerpo = enviado("/picking/pedidos");
        assertEquals("P1", cuerpo.getString("idpedido"));
        assertEquals("26121857", cuerpo.getJSONArray("lotes").getJSONObject(0).getString("lote"));
        // After a successful send the button turns INVISIBLE; the row view is rebuilt on each poll
        // so the refreshed state is seen.
        Datos.esperar(() -> btnEnviar(l, R.id.lvPedidos).getVisibility() == View.INVISIBLE);
    }
}
