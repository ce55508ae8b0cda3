package com.brirelia.intracloud.brirelia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The local SQLite store: settings, pending day/truck entries with their delivery notes and the
 * trays picked for them, and customer orders with their lines and lots (one row a tray read).
 */
public class pickingDataSource {
    private static final String[] ESQUEMA = {
            "CREATE TABLE configuracion (clave TEXT PRIMARY KEY, valor TEXT)",
            "CREATE TABLE pendientes (idpendiente INTEGER PRIMARY KEY, fecha TEXT, camion TEXT, picking_realizados INTEGER DEFAULT 0)",
            "CREATE TABLE albaranes (_id INTEGER PRIMARY KEY AUTOINCREMENT, idalbaran TEXT UNIQUE, idpendiente INTEGER, beneficiario TEXT, familiar TEXT, dieta TEXT, observaciones TEXT, comidas INTEGER, platosporcomida INTEGER, dia TEXT, finalizado INTEGER DEFAULT 0)",
            "CREATE TABLE picking (_id INTEGER PRIMARY KEY AUTOINCREMENT, idalbaran TEXT, idplato INTEGER, lote TEXT, raciones INTEGER)",
            "CREATE TABLE pedidos (_id INTEGER PRIMARY KEY AUTOINCREMENT, idpedido TEXT UNIQUE, cliente TEXT, fechaservir TEXT, pendienteenviar INTEGER DEFAULT 0)",
            "CREATE TABLE lineas (_id INTEGER PRIMARY KEY AUTOINCREMENT, idpedido TEXT, idplato INTEGER, plato TEXT, barqueta TEXT, cantidad INTEGER)",
            "CREATE TABLE lotes (_id INTEGER PRIMARY KEY AUTOINCREMENT, idpedido TEXT, idplato INTEGER, lote TEXT, raciones INTEGER)",
            // Each order line with the trays read for its dish
            "CREATE VIEW vlineas AS SELECT l.*, (SELECT COUNT(*) FROM lotes t WHERE t.idpedido = l.idpedido AND t.idplato = l.idplato) AS picking FROM lineas l",
            // Each order with its trays ordered and read, and its state: 0 nothing read, 2 every line has all its trays, 1 otherwise
            "CREATE VIEW vpedidos AS SELECT *, CASE WHEN cantidadpicking = 0 THEN 0 WHEN incompletas = 0 THEN 2 ELSE 1 END AS estadopicking FROM ("
                    + "SELECT p.*, (SELECT SUM(cantidad) FROM lineas l WHERE l.idpedido = p.idpedido) AS cantidad,"
                    + " (SELECT COUNT(*) FROM lotes t WHERE t.idpedido = p.idpedido) AS cantidadpicking,"
                    + " (SELECT COUNT(*) FROM vlineas v WHERE v.idpedido = p.idpedido AND v.picking < v.cantidad) AS incompletas FROM pedidos p)"};

    private final SQLiteOpenHelper dbHelper;
    private SQLiteDatabase db;

    public pickingDataSource(Context context) {
        dbHelper = new SQLiteOpenHelper(context, "picking.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : ESQUEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    private static String[] parametros(Object... valores) {
        String[] p = new String[valores.length];
        for (int i = 0; i < valores.length; i++) {
            p[i] = String.valueOf(valores[i]);
        }
        return p;
    }

    private int entero(String sql, Object... valores) {
        return (int) DatabaseUtils.longForQuery(db, sql, parametros(valores));
    }

    private String texto(String sql, Object... valores) {
        return DatabaseUtils.stringForQuery(db, sql, parametros(valores));
    }

    // Configuración

    public String getConfiguracion(String clave) {
        return getConfiguracion(clave, "");
    }

    public String getConfiguracion(String clave, String porDefecto) {
        return texto("SELECT IFNULL((SELECT valor FROM configuracion WHERE clave = ?), ?)", clave, porDefecto);
    }

    public void setConfiguracion(String clave, String valor) {
        ContentValues v = new ContentValues();
        v.put("clave", clave);
        v.put("valor", valor);
        db.insertWithOnConflict("configuracion", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getConfiguracionClavePDA() {
        return getConfiguracion("CLAVE");
    }

    // Pendientes (día y camión) y sus albaranes

    public Cursor selectPendientes() {
        return db.rawQuery("SELECT idpendiente AS _id, * FROM pendientes ORDER BY fecha, camion", null);
    }

    public String pendienteFecha(long idPendiente) {
        return texto("SELECT fecha FROM pendientes WHERE idpendiente = ?", idPendiente);
    }

    public String pendienteCamion(long idPendiente) {
        return texto("SELECT camion FROM pendientes WHERE idpendiente = ?", idPendiente);
    }

    public void pendienteActualizarFinalizados(long idPendiente) {
        db.execSQL("UPDATE pendientes SET picking_realizados = (SELECT COUNT(*) FROM albaranes WHERE idpendiente = ? AND finalizado = 1) WHERE idpendiente = ?",
                new Object[]{idPendiente, idPendiente});
    }

    public Cursor selectAlbaranes(long idPendiente) {
        return db.rawQuery("SELECT _id, idalbaran, dieta, beneficiario, finalizado FROM albaranes WHERE idpendiente = ? ORDER BY idalbaran",
                parametros(idPendiente));
    }

    public int albaranesTotal(long idPendiente) {
        return entero("SELECT COUNT(*) FROM albaranes WHERE idpendiente = ?", idPendiente);
    }

    public int albaranesAcabados(long idPendiente) {
        return entero("SELECT COUNT(*) FROM albaranes WHERE idpendiente = ? AND finalizado = 1", idPendiente);
    }

    /**
     * 0 no such note, 1 it belongs to this entry, 2 it belongs to another entry.
     */
    public int albaranExiste(long idPendiente, String idAlbaran) {
        return entero("SELECT IFNULL((SELECT CASE WHEN idpendiente = ? THEN 1 ELSE 2 END FROM albaranes WHERE idalbaran = ?), 0)",
                idPendiente, idAlbaran);
    }

    public int albaranPendiente(String idAlbaran) {
        return entero("SELECT idpendiente FROM albaranes WHERE idalbaran = ?", idAlbaran);
    }

    public cAlbaran albaranDatos(String idAlbaran) {
        cAlbaran oAlbaran = new cAlbaran();
        Cursor c = db.rawQuery("SELECT IFNULL(beneficiario, ''), IFNULL(familiar, ''), IFNULL(dieta, ''), IFNULL(observaciones, ''),"
                + " comidas, platosporcomida, dia, finalizado FROM albaranes WHERE idalbaran = ?", parametros(idAlbaran));
        c.moveToFirst();
        oAlbaran.idAlbaran = idAlbaran;
        oAlbaran.Beneficiario = c.getString(0);
        oAlbaran.Familiar = c.getString(1);
        oAlbaran.Dieta = c.getString(2);
        oAlbaran.Observaciones = c.getString(3);
        oAlbaran.Comidas = c.getInt(4);
        oAlbaran.PlatosPorComida = c.getInt(5);
        try {
            oAlbaran.dia = new SimpleDateFormat("yyyyMMdd").parse(c.getString(6));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        oAlbaran.finalizado = c.getInt(7);
        c.close();
        albaranContadores(oAlbaran);
        return oAlbaran;
    }

    // platosPicking is the sum of the note's tray portions, comidasPicking the whole meals they make
    private void albaranContadores(cAlbaran oAlbaran) {
        oAlbaran.platosPicking = entero("SELECT IFNULL(SUM(raciones), 0) FROM picking WHERE idalbaran = ?", oAlbaran.idAlbaran);
        oAlbaran.comidasPicking = oAlbaran.platosPicking / oAlbaran.PlatosPorComida;
    }

    public Cursor pickingPlatos(String idAlbaran) {
        return db.rawQuery("SELECT _id, lote, idplato AS plato FROM picking WHERE idalbaran = ? ORDER BY _id", parametros(idAlbaran));
    }

    // One tray of a note (picking) or of an order (lotes)
    private void bandejaInsertar(String tabla, String columna, String valor, int idPlato, String lote, int raciones) {
        ContentValues v = new ContentValues();
        v.put(columna, valor);
        v.put("idplato", idPlato);
        v.put("lote", lote);
        v.put("raciones", raciones);
        db.insert(tabla, null, v);
    }

    public void pickingRegistrar(cAlbaran oAlbaran, int idPlato, String lote, int raciones) {
        bandejaInsertar("picking", "idalbaran", oAlbaran.idAlbaran, idPlato, lote, raciones);
        albaranContadores(oAlbaran);
    }

    public void deletePicking(int id, cAlbaran oAlbaran) {
        db.delete("picking", "_id = ?", parametros(id));
        albaranContadores(oAlbaran);
    }

    public void albaranFinalizado(cAlbaran oAlbaran) {
        db.execSQL("UPDATE albaranes SET finalizado = 1 WHERE idalbaran = ?", new Object[]{oAlbaran.idAlbaran});
        oAlbaran.finalizado = 1;
    }

    // Pedidos, sus líneas y sus lotes

    public Cursor selectPedidos() {
        return db.rawQuery("SELECT * FROM vpedidos ORDER BY fechaservir, _id", null);
    }

    public String pedidoIdPedido(long id) {
        return texto("SELECT idpedido FROM pedidos WHERE _id = ?", id);
    }

    public String pedidoIdCliente(long id) {
        return texto("SELECT cliente FROM pedidos WHERE _id = ?", id);
    }

    public Cursor selectPedido(String idPedido) {
        return db.rawQuery("SELECT * FROM vlineas WHERE idpedido = ? ORDER BY _id", parametros(idPedido));
    }

    public int pedidoCantidad(String idPedido) {
        return entero("SELECT cantidad FROM vpedidos WHERE idpedido = ?", idPedido);
    }

    public int pedidoCantidadPicking(String idPedido) {
        return entero("SELECT cantidadpicking FROM vpedidos WHERE idpedido = ?", idPedido);
    }

    public int pedidoEstado(String idPedido) {
        return entero("SELECT estadopicking FROM vpedidos WHERE idpedido = ?", idPedido);
    }

    public boolean platoEnPedido(int idPlato, String idPedido) {
        return entero("SELECT COUNT(*) FROM lineas WHERE idplato = ? AND idpedido = ?", idPlato, idPedido) > 0;
    }

    public int platoCuantosPedido(int idPlato, String idPedido) {
        return entero("SELECT IFNULL(SUM(cantidad), 0) FROM lineas WHERE idplato = ? AND idpedido = ?", idPlato, idPedido);
    }

    public int platoCuantosPicking(int idPlato, String idPedido) {
        return entero("SELECT COUNT(*) FROM lotes WHERE idplato = ? AND idpedido = ?", idPlato, idPedido);
    }

    public String platoDescripcion(int idPlato, String idPedido) {
        return texto("SELECT plato FROM lineas WHERE idplato = ? AND idpedido = ?", idPlato, idPedido);
    }

    public int loteCuantos(int idPlato, String idPedido, String lote) {
        return entero("SELECT COUNT(*) FROM lotes WHERE idplato = ? AND idpedido = ? AND lote = ?", idPlato, idPedido, lote);
    }

    // Every change of an order's trays leaves it pending to send
    private void pedidoPendienteEnviar(String idPedido) {
        db.execSQL("UPDATE pedidos SET pendienteenviar = 1 WHERE idpedido = ?", new Object[]{idPedido});
    }

    public void pedidoEnviado(long id) {
        db.execSQL("UPDATE pedidos SET pendienteenviar = 0 WHERE _id = ?", new Object[]{id});
    }

    private void loteInsertar(int idPlato, int raciones, String idPedido, String lote) {
        bandejaInsertar("lotes", "idpedido", idPedido, idPlato, lote, raciones);
        pedidoPendienteEnviar(idPedido);
    }

    /**
     * False when the dish is not in the order; otherwise one tray is stored.
     */
    public boolean lotePedidoRegistrar(int idPlato, int raciones, String idPedido, String lote) {
        if (!platoEnPedido(idPlato, idPedido)) return false;
        loteInsertar(idPlato, raciones, idPedido, lote);
        return true;
    }

    /**
     * The lot, which held CuantosLotes trays, ends with vNumero: the missing ones are added, the
     * extra ones removed, newest first.
     */
    public void lotePedidoRegistrarCantidad(int idPlato, int raciones, String idPedido, String lote, int vNumero, int CuantosLotes) {
        for (int i = CuantosLotes; i < vNumero; i++) {
            loteInsertar(idPlato, raciones, idPedido, lote);
        }
        if (vNumero < CuantosLotes) {
            db.execSQL("DELETE FROM lotes WHERE _id IN (SELECT _id FROM lotes WHERE idplato = ? AND idpedido = ? AND lote = ? ORDER BY _id DESC LIMIT ?)",
                    new Object[]{idPlato, idPedido, lote, CuantosLotes - vNumero});
            pedidoPendienteEnviar(idPedido);
        }
    }

    public void lotePedidoBorrar(String idPedido) {
        db.delete("lotes", "idpedido = ?", parametros(idPedido));
        pedidoPendienteEnviar(idPedido);
    }

    /**
     * Removes the last tray read and gives its dish's description, or "" when there was none.
     */
    public String lotePedidoUndo(String idPedido) {
        Cursor c = db.rawQuery("SELECT t._id, l.plato FROM lotes t JOIN lineas l ON l.idpedido = t.idpedido AND l.idplato = t.idplato"
                + " WHERE t.idpedido = ? ORDER BY t._id DESC LIMIT 1", parametros(idPedido));
        String plato = "";
        if (c.moveToFirst()) {
            db.delete("lotes", "_id = ?", parametros(c.getLong(0)));
            plato = c.getString(1);
            pedidoPendienteEnviar(idPedido);
        }
        c.close();
        return plato;
    }

    // Servidor

    // One JSON object's fields as the columns of the same names; false when the row was there already
    private boolean insertar(String tabla, JSONObject o, String... columnas) throws JSONException {
        ContentValues v = new ContentValues();
        for (String columna : columnas) {
            v.put(columna, o.getString(columna));
        }
        return db.insertWithOnConflict(tabla, null, v, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * Stores the day's work as the server sends it. Entries, notes and orders already in the store
     * stay as they are; new ones are added.
     */
    public void recibirPicking(JSONObject datos) throws JSONException {
        db.beginTransaction();
        try {
            JSONArray pendientes = datos.getJSONArray("pendientes");
            for (int i = 0; i < pendientes.length(); i++) {
                insertar("pendientes", pendientes.getJSONObject(i), "idpendiente", "fecha", "camion");
            }
            JSONArray albaranes = datos.getJSONArray("albaranes");
            for (int i = 0; i < albaranes.length(); i++) {
                insertar("albaranes", albaranes.getJSONObject(i), "idalbaran", "idpendiente", "beneficiario", "familiar",
                        "dieta", "observaciones", "comidas", "platosporcomida", "dia");
            }
            JSONArray pedidos = datos.getJSONArray("pedidos");
            for (int i = 0; i < pedidos.length(); i++) {
                JSONObject pedido = pedidos.getJSONObject(i);
                if (insertar("pedidos", pedido, "idpedido", "cliente", "fechaservir")) {
                    JSONArray lineas = pedido.getJSONArray("lineas");
                    for (int j = 0; j < lineas.length(); j++) {
                        insertar("lineas", lineas.getJSONObject(j).put("idpedido", pedido.getString("idpedido")),
                                "idpedido", "idplato", "plato", "barqueta", "cantidad");
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // The trays of one note (picking) or order (lotes), as the server takes them
    private JSONArray lotesEnviar(String tabla, String columna, String valor) throws JSONException {
        JSONArray lotes = new JSONArray();
        Cursor c = db.rawQuery("SELECT idplato, lote, raciones FROM " + tabla + " WHERE " + columna + " = ? ORDER BY _id", parametros(valor));
        while (c.moveToNext()) {
            lotes.put(new JSONObject().put("idplato", c.getInt(0)).put("lote", c.getString(1)).put("raciones", c.getInt(2)));
        }
        c.close();
        return lotes;
    }

    /**
     * One entry's notes, each with its state and its trays.
     */
    public JSONObject albaranesEnviar(long idPendiente) throws JSONException {
        JSONArray albaranes = new JSONArray();
        Cursor c = db.rawQuery("SELECT idalbaran, finalizado FROM albaranes WHERE idpendiente = ? ORDER BY idalbaran", parametros(idPendiente));
        while (c.moveToNext()) {
            albaranes.put(new JSONObject().put("idalbaran", c.getString(0)).put("finalizado", c.getInt(1))
                    .put("picking", lotesEnviar("picking", "idalbaran", c.getString(0))));
        }
        c.close();
        return new JSONObject().put("idpendiente", idPendiente).put("albaranes", albaranes);
    }

    /**
     * One order's lots, by the order's row _id.
     */
    public JSONObject pedidoEnviar(long id) throws JSONException {
        String idPedido = pedidoIdPedido(id);
        return new JSONObject().put("idpedido", idPedido).put("lotes", lotesEnviar("lotes", "idpedido", idPedido));
    }
}
